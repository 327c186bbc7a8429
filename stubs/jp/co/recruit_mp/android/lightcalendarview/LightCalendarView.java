// Stand-in for LightCalendarView's jp.co.recruit_mp.android.lightcalendarview.LightCalendarView (not
// served by Maven Central): a ViewPager with one MonthView page per month from setMonthFrom to
// setMonthTo; it tells its OnStateUpdatedListener which month is shown and which day was tapped.
package jp.co.recruit_mp.android.lightcalendarview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.Date;

public class LightCalendarView extends ViewPager {

    public interface OnStateUpdatedListener {
        void onMonthSelected(Date month, MonthView view);

        void onDateSelected(Date date);
    }

    private final SparseArray<MonthView> pages = new SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Calendar from = firstOfMonth(new Date());
    private Calendar to = firstOfMonth(new Date());
    private OnStateUpdatedListener listener;
    private int notified = -1;

    public LightCalendarView(Context context) {
        this(context, null);
    }

    public LightCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return monthsBetween(from, to) + 1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                MonthView view = new MonthView(getContext(), monthAt(position), LightCalendarView.this);
                container.addView(view);
                pages.put(position, view);
                if (position == getCurrentItem() && notified != position) {
                    notifyMonth(position);
                }
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                pages.remove(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                notifyMonth(position);
            }
        });
    }

    public void setMonthFrom(Date date) {
        from = firstOfMonth(date);
        getAdapter().notifyDataSetChanged();
    }

    public void setMonthTo(Date date) {
        to = firstOfMonth(date);
        getAdapter().notifyDataSetChanged();
    }

    public void setMonthCurrent(Date date) {
        setCurrentItem(Math.max(0, Math.min(monthsBetween(from, firstOfMonth(date)), getAdapter().getCount() - 1)), false);
    }

    public void setOnStateUpdatedListener(OnStateUpdatedListener listener) {
        this.listener = listener;
    }

    void dateSelected(Date date) {
        if (listener != null) {
            listener.onDateSelected(date);
        }
    }

    /** Tells the listener, after the current layout pass, that the page at position is shown. */
    private void notifyMonth(final int position) {
        final MonthView view = pages.get(position);
        if (view == null) {
            return;
        }
        notified = position;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && position == getCurrentItem()) {
                    listener.onMonthSelected(monthAt(position), view);
                }
            }
        });
    }

    private Date monthAt(int position) {
        Calendar c = (Calendar) from.clone();
        c.add(Calendar.MONTH, position);
        return c.getTime();
    }

    private static Calendar firstOfMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static int monthsBetween(Calendar a, Calendar b) {
        return (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
    }
}
