/*
 * Bottom bar with four tabs, each a clickable container holding a text label and a badge. A click
 * maps the container id to a tab type, and selectCurTab notifies the listener, highlights the
 * label at the matching index of mIds, records the type and hides that tab's badge. Badges are
 * shown or hidden by count only; no number is written into them.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvofen.ifit.android.R;

public class MainTabView extends LinearLayout implements View.OnClickListener {

    private OnTabChangeListener listener;
    /**
     * This order fixes the tab indices used by selectTab: home 0, step 1, moments 2, mine 3.
     */
    private int[] mIds = {R.id.tab_home_tv, R.id.tab_step_tv, R.id.tab_moments_tv, R.id.tab_mine_tv};
    private TextView[] mItemViews;

    private MainTabType mCurType = MainTabType.HOME;
    private TextView tvSportCount;
    private TextView tvReportMsgCount;
    private View tabStep;
    private TextView tvHomeMsgCount;
    private TextView tvMeMsgCount;

    public MainTabView(Context context) {
        super(context);
        initView(context);
        // The initial HOME selection runs before any listener can be set, so it is never reported.
        selectCurTab(MainTabType.HOME);
    }

    public MainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        selectCurTab(MainTabType.HOME);
    }

    /**
     * Works as the listener setter despite its name, replacing any previous listener.
     */
    public void OnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_main_tab, this, true);
        findViewById(R.id.tab_moments_rl).setOnClickListener(this);
        tabStep = findViewById(R.id.tab_step_rl);
        tabStep.setOnClickListener(this);
        findViewById(R.id.tab_mine_rl).setOnClickListener(this);

        findViewById(R.id.tab_home_rl).setOnClickListener(this);
        mItemViews = new TextView[mIds.length];
        for (int i = 0; i < mItemViews.length; i++) {
            mItemViews[i] = findViewById(mIds[i]);
        }

        tvReportMsgCount = findViewById(R.id.msg_count_moments_tv);
        tvHomeMsgCount = findViewById(R.id.msg_count_home_tv);
        tvSportCount = findViewById(R.id.msg_count_step_tv);
        tvMeMsgCount = findViewById(R.id.msg_count_mine_tv);
    }

    /**
     * 是否显示运动按钮
     */
    public void hideShowTabSports(boolean isShow) {
        if (tabStep != null) {
            // GONE removes the step container from the layout instead of only hiding it.
            tabStep.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_home_rl:
                selectCurTab(MainTabType.HOME);
                break;
            case R.id.tab_mine_rl:
                selectCurTab(MainTabType.MINE);
                break;
            case R.id.tab_moments_rl:
                // The moments container selects the DEVICE type.
                selectCurTab(MainTabType.DEVICE);
                break;
            case R.id.tab_step_rl:
                selectCurTab(MainTabType.SPORT);
                break;
        }
    }

    public void selectCurTab(MainTabType type) {
        // The listener hears every selection before any view changes, including a repeat of the
        // current tab and calls made from code.
        if (listener != null) {
            listener.onTabChange(type);
        }

        switch (type) {
            case HOME:
                selectTab(0);
                break;
            case SPORT:
                selectTab(1);
                break;
            case DEVICE:
                selectTab(2);
                break;
            case MINE:
                selectTab(3);
                break;
        }
        mCurType = type;
        // Opening a tab clears its badge.
        setTabMsgCount(type, 0);
    }

    private void selectTab(int selectedIndex) {
        // Clears every label before marking one, so exactly one label is selected.
        for (TextView tv : mItemViews) {
            tv.setSelected(false);
        }
        mItemViews[selectedIndex].setSelected(true);
    }

    public void setTabMsgCount(MainTabType type, int count) {

        switch (type) {
            case HOME:
                setMsgCount(tvHomeMsgCount, count);
                break;
            case SPORT:
                setMsgCount(tvSportCount, count);
                break;
            case DEVICE:
                // DEVICE uses the moments badge.
                setMsgCount(tvReportMsgCount, count);
                break;
            case MINE:
                setMsgCount(tvMeMsgCount, count);
                break;
        }
    }

    public MainTabType getCurType() {
        return mCurType;
    }

    private void setMsgCount(TextView tv, int count) {
        // A count of zero or below hides the badge.
        if (count > 0) {
            tv.setVisibility(VISIBLE);
        } else {
            tv.setVisibility(GONE);
        }
    }

    public interface OnTabChangeListener {

        void onTabChange(MainTabType type);
    }

    public enum MainTabType {
        HOME, SPORT, DEVICE, MINE
    }

}
