/*
 * Custom view that draws one vertical bar per DataItem along an hour axis, a baseline, and time
 * labels beneath it, and highlights a bar while it is pressed. Callers feed it with setData and
 * setMaxYValue. onDraw lays out bars from the view size and caches each bar's rectangle in its
 * DataItem, and onTouchEvent hit-tests those cached rectangles. Selection state lives in each
 * item's selected flag and in selectedItem, and changes are reported through
 * OnItemSelectedListener.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lanvofen.ifit.android.R;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends View {
	
	private final String TAG = SleepProgressBar.class.getName();
	/**
	 * Number of hour columns across the width; the x axis is split into 25 equal columns.
	 */
	private int maxXValue = 25;
	private float maxYValue;
	private float textHeigth = 20;
	private float lineHeight = 2;
	private List<DataItem> drawItems = new ArrayList<BarChart.DataItem>();
	private Paint paint;
	/**
	 * Pixel gap on the left of each bar inside its column.
	 */
	private int margin = 5;
	int unit = 3;
	int xTxtColor = R.color.color_chart;
	private int selectedColor ;
	private DataItem selectedItem;
	private OnItemSelectedListener listener;
	
	private boolean isDown;
	
	public static class DataItem{
		public int hour;
		public int value;
		public int color;
		public boolean selected;
		/**
		 * Screen rectangle set on first draw and reused afterwards, both for drawing and for touch
		 * hit testing.
		 */
		public RectF mRect; 
	}
	
	public interface OnItemSelectedListener{
		void onItemSelected(DataItem cItem);
		void onItemDisSelected();
	}
	
	public BarChart(Context context ,AttributeSet attrs) {
		super(context,attrs);
		selectedColor  = getResources().getColor(R.color.circle_progress_color);
		if (selectedColor == 0) {
			selectedColor = getResources().getColor(R.color.color_blue);
		}
		// Label text size and the strip reserved below the baseline both come from this 10dp
		// value.
		textHeigth = dpToPx(10);
	}
	public void setListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}
	private float dpToPx(float dp)
	{
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	public void setData(List<DataItem> list){
		drawItems.clear();
		drawItems.addAll(list);
	}
	public void setMaxYValue(int value){
		this.maxYValue = value;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(paint == null){
			paint = new Paint();
		}
		drawData(canvas);
		drawLine(canvas);
		drawLabels(canvas);
	}
	private void drawLine(Canvas canvas) {
		paint.setColor(getResources().getColor(getxTxtColor()));
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		canvas.drawLine(0, getHeight() - textHeigth - lineHeight, getWidth(), getHeight() - textHeigth, paint);
	}
	/**
	 * 从0开始，默认为3（就是每隔3小时显示一个label lable from 0 to maxXValue and draw ) 
	 */
	public int getXUnit() {
		return unit;
	}
	public void setXUnit(int xUnit) {
		this.unit = xUnit;
	}
	public int getxTxtColor() {
		return xTxtColor;
	}
	public void setxTxtColor(int color) {
		this.xTxtColor = color;
	}
	private void drawLabels(Canvas canvas) {
		float xValue = getWidth();
		float yValue = getHeight();
		float textHeigth = this.textHeigth;
		float yPos = yValue;
		float unitXvalue = xValue / maxXValue;
		paint.setTextSize(textHeigth);
		paint.setStrokeWidth(0);
		paint.setColor(getResources().getColor(getxTxtColor()));
		// With the default step of 3 this draws 00:00, 03:00 up to 24:00. At i = 24, which equals
		// maxXValue - 1, the last label is right-aligned to the view edge by its measured width
		// instead of starting at its column.
		for (int i = 0; i < maxXValue; i += getXUnit()) {
			String value = String.format("%02d:%02d", i,0);
			if (i == maxXValue -1) {
				Rect rect = new Rect();
				paint.getTextBounds(value,0,value.length(),rect);
				canvas.drawText(value, xValue - rect.width(), yPos,
						paint);
			} else {
				canvas.drawText(value, unitXvalue * i, yPos, paint);
			}
		}
	}

	private void drawData(Canvas canvas) {
		int xValue = getWidth();
		float yValue = getHeight() - textHeigth - lineHeight;
		float unitXvalue = xValue / (float)maxXValue;
		// Bar height scales so that a value equal to maxYValue fills the whole height above the
		// label strip.
		float unitYvalue = yValue / maxYValue;
		
		for (DataItem item : drawItems) {
			if(item.value < 0){
				// A negative value stops the loop, so that item and every item after it are not
				// drawn.
				break;
			}
			if(item.selected){
				paint.setColor(selectedColor);
			}else{
				paint.setColor(item.color);
			}
			paint.setStyle(Paint.Style.FILL);
			// The bar for hour h ends at the right edge of column h+1. With width 250 each column
			// is 10, so hour 3 spans from left 35 (30 plus the margin) to right 40.
			float right = unitXvalue * (item.hour + 1);
			float left = right - unitXvalue + margin;
			float top = unitYvalue * item.value;
			if(item.mRect == null){
				item.mRect = new RectF(left,yValue - top, right, yValue);
			}
			canvas.drawRect(item.mRect, paint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// Repeated DOWN events are ignored until an UP or CANCEL resets the flag.
			if(isDown){
				return true;
			}
			isDown = true;
			// Only bars already drawn have a rectangle, and the first one containing the touch
			// point wins.
			for (DataItem item : drawItems) {
				if(item.mRect != null &&
						item.mRect.contains(event.getX(), event.getY())){
					selectedItem = item;
					item.selected = true;
					invalidate();
					if(listener!= null){
						listener.onItemSelected(item);
					}
					break;
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			// UP or CANCEL unhighlights the last bar that was hit and tells the listener.
			isDown = false;
			if(selectedItem != null){
				selectedItem.selected = false;
				invalidate();
				if(listener != null){
					listener.onItemDisSelected();
				}
			}
		}
		return true;
	}
}
