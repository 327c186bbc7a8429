/*
 * Wraps a LightCalendarView in an inflated layout with previous and next month buttons and a date
 * label. Swiping to a month updates the label and, after a 500 ms delay, queries LitePal
 * heart-rate rows for that month and marks their days with dot accents on that month's view.
 * Tapping a date refuses future dates with a toast; otherwise it reports year, 1-based month and
 * day to the listener and hides the view. curDate and curMonthView hold the last month shown and
 * are read by the query and by the next button.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvano.health.android.database.HeartrateRowItem;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.ifit.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.recruit_mp.android.lightcalendarview.LightCalendarView;
import jp.co.recruit_mp.android.lightcalendarview.MonthView;
import jp.co.recruit_mp.android.lightcalendarview.accent.Accent;
import jp.co.recruit_mp.android.lightcalendarview.accent.DotAccent;

import org.litepal.crud.DataSupport;

public class CalendarView extends LinearLayout implements LightCalendarView.OnStateUpdatedListener {
	Context mContext;
	private SimpleDateFormat dateFormat;
	private TextView calendar_time_tv;

	private OnDateSelectedListener listener;
	Handler mHandler = new Handler();
	/**
	 * Reads curDate when it runs, so it queries the month most recently selected.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			quertHeartRate(dateFormat.format(curDate));
		}
	};


	public CalendarView(Context context) {
		super(context);
		initView(context);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyleAttr,
                        int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	Date curDate;
	MonthView curMonthView;
	private void initView(Context context) {
		this.mContext = context;
		View view = inflate(context, R.layout.dialog_calendar, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// 给定日历的起点和终点
		Calendar calFrom = Calendar.getInstance();
		Calendar calTo = Calendar.getInstance();
		// 现在
		Calendar calNow = Calendar.getInstance();
		// Only year and month are set, so the range starts in January 1997 on today's day of month
		// and ends at the current month.
		calFrom.set(Calendar.YEAR, 1997);
		calFrom.set(Calendar.MONTH, 0); // 0はJanuary。1からではないので注意。

		final LightCalendarView mLightCalendarView = (LightCalendarView) findViewById(R.id.calendarView);
		mLightCalendarView.setMonthFrom(calFrom.getTime());
		mLightCalendarView.setMonthTo(calTo.getTime());
		mLightCalendarView.setMonthCurrent(calNow.getTime());
		mLightCalendarView.setOnStateUpdatedListener(this);
		dateFormat = new SimpleDateFormat(getResources().getString(
				R.string.calendar_date2));
		calendar_time_tv = (TextView) findViewById(R.id.calendar_time_tv);
		calendar_time_tv.setText(dateFormat.format(new Date()));
		findViewById(R.id.last_month_iv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mLightCalendarView.setCurrentItem(mLightCalendarView
								.getCurrentItem() - 1);
					}
				});
		findViewById(R.id.next_month_iv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String currentDate = dateFormat.format(new Date());
						// Stays put with a toast when curDate formats the same as today under
						// dateFormat.
						String selectDate = dateFormat.format(curDate);
						if(currentDate.equals(selectDate))
						{
							ToastUtils.showLong(mContext, R.string.no_suppert_search);
							return;
						}
						mLightCalendarView
								.setCurrentItem(mLightCalendarView
										.getCurrentItem() + 1);
					}
				});
	}

	SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd");

	@Override
	public void onMonthSelected(Date month, MonthView view) {
		curMonthView = view;
		curDate = month;
		String date = dateFormat.format(month);
		calendar_time_tv.setText(date);
		// Removing the pending query before posting a new one means rapid swiping runs a single
		// query, 500 ms after the last month change.
		mHandler.removeCallbacks(runnable);
		mHandler.postDelayed(runnable, 500);
	}

	@Override
	public void onDateSelected(Date date) {
		Date today = new Date();
		if (date.getTime() > today.getTime()) {
			ToastUtils.showLong(mContext, R.string.no_suppert_search);
			return;
		}

		calendar_time_tv.setText(dateFormat.format(date));
		if (listener != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			listener.onDateSelected(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
			// Without a listener the label still updates but the view stays visible.
			setVisibility(View.GONE);
		}
	}

	public interface OnDateSelectedListener {
		void onDateSelected(int year, int month, int day);
	}

	public void setListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	private void quertHeartRate(String time){
		// The where clause compares each stored date's year-month with the formatted month string,
		// so calendar_date2 must produce that same year-month text for any rows to match.
		List<HeartrateRowItem> list = DataSupport.where("strftime('%Y-%m', date) = ?", time).find(HeartrateRowItem.class);
		// 把当月有数据的日期添加到Accent中，由MonthView显示标记
		if(list != null && list.size() > 0) {
			ArrayList<String> dataList = new ArrayList<String>();
			HashMap<Date, List<Accent>> accents = new HashMap<Date, List<Accent>>();
			for(HeartrateRowItem item : list){
				Log.e("test", item.getDate());
				// dataList skips rows whose date string repeats, so each day gets one dot.
				if(!dataList.contains(item.getDate())){
					Log.e("test", "addTime:" + item.getDate());
					dataList.add(item.getDate());
					try {
						Date date = sdf.parse(item.getDate());
						// 标记日期在解析结果上加一天
						long times = date.getTime() + (24 * 60 * 60 * 1000);
						date.setTime(times);
						List<Accent> listAccent = new ArrayList<Accent>();
						listAccent.add(new DotAccent(10.0f, null, sdf.format(date)));
						accents.put(date, listAccent);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}

			// Accents are only set when rows exist; an empty month leaves the view's accents
			// untouched.
			if(curMonthView != null){
				curMonthView.setAccents(accents);
			}
		}

	}
}
