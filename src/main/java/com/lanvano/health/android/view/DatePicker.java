/*
 * Shows a three-wheel year/month/day picker covering the hundred years up to the current year,
 * with the last year's months and its current month's days cut off at today. The constructor
 * inflates the layout, builds the year list once, computes the month and day lists for today and
 * binds all three wheels with listeners. Picking a year rebuilds the months and then the days,
 * picking a month rebuilds the days, and each rebuild tries to keep the previously chosen entry.
 * Selected positions live in three index fields shared by the rebuild methods, the listeners and a
 * layout listener that re-applies them until the year wheel settles.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.lanvofen.ifit.android.R;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DatePicker extends LinearLayout {

    private LoopView years_view;
    private LoopView month_view;
    private LoopView day_view;
    private boolean isInit;
    private ArrayList<String> years = new ArrayList<>();
    private ArrayList<String> months = new ArrayList<>();
    private ArrayList<String> days = new ArrayList<>();
    private int selectedYearIndex = 0;
    private int selectedMonthIndex = 0;
    private int selectedDayIndex = 0;
    /**
     * The year bounds are replaced in initTimePicker with the current year minus 100 and the
     * current year, while the month and day bounds keep these values.
     */
    private int startYear = 1099;
    private int startMonth = 1;
    private int startDay = 1;
    private int endYear = 2099;
    private int endMonth = 12;
    private int endDay = 31;
    /**
     * Current month (1-12) and day, captured once at construction; they cap the months of endYear
     * and the days of its current month.
     */
    private int curMonth;
    private int curDay;

    public DatePicker(Context context) {
        super(context);
        initTimePicker(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTimePicker(context);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTimePicker(context);
    }


    /**
     * 初始化View
     */
    private void initTimePicker(Context context) {
        View view = inflate(context, R.layout.layout_datepicker, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        Calendar calendar = Calendar.getInstance();
        endYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1 so curMonth matches the 1-12 labels.
        curMonth = calendar.get(Calendar.MONTH) + 1;
        curDay = calendar.get(Calendar.DAY_OF_MONTH);
        // A current year Y gives the years Y-100 through Y, which is 101 entries in ascending
        // order.
        startYear = endYear - 100;

        // Order matters: the year list must be filled before initFirstSelected searches it for
        // today's year.
        initYearData();
        initFirstSelected();

        ViewTreeObserver obs = view.getViewTreeObserver();
        // Fires on every layout pass. Until the year wheel reports the intended index, it
        // re-applies all three stored positions; the pass that sees a match applies them once
        // more, and after that isInit stops further work.
        obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isInit) {
                    if (years_view.getSelectedItem() == selectedYearIndex) {
                        isInit = true;
                    }
                    years_view.setCurrentPosition(selectedYearIndex);
                    month_view.setCurrentPosition(selectedMonthIndex);
                    day_view.setCurrentPosition(selectedDayIndex);
                }
            }
        });
    }

    /**
     * 显示系统时间
     */
    private void initFirstSelected() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR); //获取年
        int month = c.get(Calendar.MONTH) + 1;//获取月
        int day = c.get(Calendar.DAY_OF_MONTH);//获取日


        // Months must be rebuilt before days, because changeDayData and the index lookups below
        // depend on the month list for this year.
        changeMonthData(year);
        changeDayData(year, month);

        //设置默认选中项
        selectedYearIndex = findItemIndex(years, year);
        selectedMonthIndex = findItemIndex(months, month);
        selectedDayIndex = findItemIndex(days, day);

        // The wheels are looked up only here, so the public getters and setSelectedItem rely on
        // initFirstSelected having run in the constructor.
        years_view = (LoopView) findViewById(R.id.years_view);
        month_view = (LoopView) findViewById(R.id.month_view);
        day_view = (LoopView) findViewById(R.id.day_view);

        years_view.setItems(years);
        month_view.setItems(months);
        day_view.setItems(days);

        // A year change cascades: it rebuilds the months for the new year and resets the month
        // wheel to the kept index. It then reads the year and month back from the wheels to
        // rebuild the days.
        years_view.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectedYearIndex = index;
                changeMonthData(Integer.parseInt(getYearString()));
                month_view.setItems(months);
                month_view.setCurrentPosition(selectedMonthIndex);

                changeDayData(Integer.parseInt(getYearString()), Integer.parseInt(getMonthString()));
                day_view.setItems(days);
                day_view.setCurrentPosition(selectedDayIndex);
            }
        });
        // A month change rebuilds only the day list, since the month list depends on the year
        // alone.
        month_view.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectedMonthIndex = index;
                changeDayData(Integer.parseInt(getYearString()), Integer.parseInt(getMonthString()));
                day_view.setItems(days);
                day_view.setCurrentPosition(selectedDayIndex);
            }
        });
        day_view.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectedDayIndex = index;
            }
        });
    }

    /**
     * 设置控件默认日期
     */
    public void setSelectedItem(int year, int month, int day) {
        // The lists are rebuilt for the requested year and month before they are searched, so an
        // index from the old lists is never reused; the year list is fixed and needs no setItems.
        changeMonthData(year);
        changeDayData(year, month);
        month_view.setItems(months);
        day_view.setItems(days);

        // A value not found in its list falls back to index 0 through findItemIndex, so a year
        // outside the 101-year range selects the first year.
        selectedYearIndex = findItemIndex(years, year);
        selectedMonthIndex = findItemIndex(months, month);
        selectedDayIndex = findItemIndex(days, day);

        years_view.setCurrentPosition(selectedYearIndex);
        month_view.setCurrentPosition(selectedMonthIndex);
        day_view.setCurrentPosition(selectedDayIndex);
    }

    /**
     * 搜索指定数据在列表选中的位置
     */
    private int findItemIndex(ArrayList<String> items, int item) {
        // The comparator gets a list string and the Integer key, strips one leading zero and
        // compares the numbers, e.g. "05" against 5 gives 5 - 5 = 0. The binary search needs an
        // ascending list, which the years and the multi-year month and day branches provide.
        int index = Collections.binarySearch(items, item, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                String lhsItem = lhs.toString();
                String rhsItem= rhs.toString();
                if(lhsItem.startsWith("0")){
                    lhsItem = lhsItem.substring(1);
                }
                if(rhsItem.startsWith("0")){
                    rhsItem = rhsItem.substring(1);
                }
                int itemVal = 0;
                try {
                    itemVal = Integer.parseInt(lhsItem);
                    int selectedVal = Integer.parseInt(rhsItem);
                    return itemVal - selectedVal;
                } catch (Exception e) {
                    // 非数字项视为相等
                }
                // An entry that fails to parse compares as equal, so the search stops on it.
                return 0;
            }
        });

        // A miss yields a negative insertion point, which is mapped to the first position instead
        // of being reported.
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    /**
     * 年份滚动项初始化
     */
    private void initYearData() {
        years.clear();
        if (startYear == endYear) {
            years.add(String.valueOf(startYear));
        } else if (startYear < endYear) {
            for (int i = startYear; i <= endYear; i++) {
                years.add(String.valueOf(i));
            }
        } else {
            // When startYear is greater than endYear, the list runs downwards.
            for (int i = startYear; i >= endYear; i--) {
                years.add(String.valueOf(i));
            }
        }
    }

    /**
     * 月份滚动项初始化
     */
    private void changeMonthData(int selectedYear) {
        months.clear();
        // Only the month bounds are checked; a year outside the range counts as a middle year and
        // gets months 1 through endMonth.
        if (startMonth < 1 || endMonth < 1 || startMonth > 12 || endMonth > 12) {
            throw new IllegalArgumentException("Month out of range [1-12]");
        }

        if (startYear == endYear) {
            // The single-year case lists the months from curMonth down to startMonth, newest
            // first.
            for (int i = curMonth; i >= startMonth; i--) {
                months.add(fillZero(i));
            }

        } else if (selectedYear == startYear) {
            // The first year runs from startMonth to endMonth, the last year stops at curMonth,
            // and any other year gets 1 through endMonth.
            for (int i = startMonth; i <= endMonth; i++) {
                months.add(fillZero(i));
            }
        } else if (selectedYear == endYear) {
            for (int i = 1; i <= curMonth; i++) {
                months.add(fillZero(i));
            }

        } else {
            for (int i = 1; i <= endMonth; i++) {
                months.add(fillZero(i));
            }
        }

        // Keeps the month label at the old index if it still exists. If the new list is shorter,
        // e.g. index 11 ("12") against a last year with curMonth 5, it falls back to the current
        // month's label ("05", index 4); if that label is absent, it uses index 0.
        String preSelectMonth = months.size() > selectedMonthIndex ? months.get(selectedMonthIndex) : fillZero(
            Calendar.getInstance().get(Calendar.MONTH) + 1);

        int preSelectMonthIndex = months.indexOf(preSelectMonth);
        selectedMonthIndex = preSelectMonthIndex == -1 ? 0 : preSelectMonthIndex;

    }

    /**
     * 日期加载数据
     */
    private void changeDayData(int selectedYear, int selectedMonth) {
        int maxDays = calculateDaysInMonth(selectedYear, selectedMonth);
        int eDay = endDay;
        // Only the current month of the current year is cut off at today's day.
        if (selectedYear == endYear && selectedMonth == curMonth) {
            eDay = curDay;
        }

        if (selectedDayIndex > maxDays) {
            selectedDayIndex = maxDays;
        }
        days.clear();
        // This branch needs the selected year and month to equal both the start and the end
        // bounds, which only a single-year range can satisfy.
        if (selectedYear == startYear && selectedMonth == startMonth && selectedYear == endYear && selectedMonth == endMonth) {
            for (int i = startDay; i <= eDay; i++) {
                days.add(fillZero(i));
            }
        } else if (selectedYear == startYear && selectedMonth == startMonth) {
            for (int i = startDay; i <= maxDays; i++) {
                days.add(fillZero(i));
            }
        } else if (selectedYear == endYear && selectedMonth == curMonth) {
            for (int i = 1; i <= eDay; i++) {
                days.add(fillZero(i));
            }
        } else {
            for (int i = 1; i <= maxDays; i++) {
                days.add(fillZero(i));
            }
        }

        // Same carry-over as for months: an old index 30 ("31") is out of range for a 28-day
        // February, so today's day label is looked up instead, and a day above 28 gives -1 and so
        // index 0.
        String preSelectDay = days.size() > selectedDayIndex ? days.get(selectedDayIndex) : fillZero(
            Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        int preSelectDayIndex = days.indexOf(preSelectDay);
        selectedDayIndex = preSelectDayIndex == -1 ? 0 : preSelectDayIndex;
    }

    /**
     * 格式化小于10的数字，前面补0
     */
    public String fillZero(int value) {
        // Pads one-digit values, e.g. 7 gives "07" and 12 gives "12"; the padded form is what the
        // wheels show and what indexOf compares against.
        return value < 10 ? "0" + value : "" + value;
    }

    /**
     * 计算日历的天数
     */
    private int calculateDaysInMonth(int year, int month) {
        String stringBigMonths[] = { "1", "3", "5", "7", "8", "10", "12" };
        String stringLittleMonths[] = { "4", "6", "9", "11" };

        final List<String> bigMonths = Arrays.asList(stringBigMonths);
        final List<String> littleMonths = Arrays.asList(stringLittleMonths);

        // Months are matched by their unpadded decimal string, so the int month must be passed,
        // not a label.
        if (bigMonths.contains(String.valueOf(month))) {
            return 31;
        } else if (littleMonths.contains(String.valueOf(month))) {
            return 30;
        } else {
            // Every other month, February included, falls through here; a year of zero or below is
            // treated as a leap year.
            if (year <= 0) {
                return  29;
            }
            // Gregorian rule: a year divisible by 4 but not by 100, or divisible by 400, is a leap
            // year, so 2000 gives 29 and 1900 gives 28.
            if ((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0))
                return 29;
            else
                return 28;
        }
    }

    /**
     * 获取选中年份的位置
     */
    public int getYear() {
        // Returns the wheel position, not the year; getYearString maps the position to its label.
        return years_view.getSelectedItem();
    }

    /**
     * 获取选中月份的位置
     */
    public int getMonth() {
        return month_view.getSelectedItem();
    }

    /**
     * 获取选中日期的位置
     */
    public int getDay() {
        return day_view.getSelectedItem();
    }

    /**
     * 获取选中的年份
     */
    public String getYearString() {
        // Unlike the month and day getters, this one has no bounds check; the year list never
        // changes after construction.
        return years.get(years_view.getSelectedItem());
    }

    /**
     * 获取选中的月份
     */
    public String getMonthString() {
        int monthIndex = month_view.getSelectedItem();
        // The wheel position can outlast a shorter list that was just set on the wheel, so it is
        // clamped to the last entry; an empty list would still fail.
        if (monthIndex >= months.size()) {
            monthIndex = months.size() - 1;
        }

        return months.get(monthIndex);
    }

    /**
     * 获取选中的日期
     */
    public String getDayString() {
        int selectedIndex = day_view.getSelectedItem();
        // Clamped the same way as in getMonthString.
        if (selectedIndex >= days.size()) {
            selectedIndex = days.size() - 1;
        }

        return days.get(selectedIndex);
    }
}
