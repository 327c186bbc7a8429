/*
 * Lets the user reorder bracelet display pages and show or hide each one, then sends the result to
 * the device. On create it registers this activity for the "onDisplayItemsReceived" callback. It
 * then uses the list cached in bracelet settings, or asks the device for it behind a progress
 * dialog when there is no cache. Either path ends in onDisplayItemsReceived, which fills the
 * visible list on the UI thread. The visible list skips disabled items and POWER, and confirm
 * renumbers the indexes, places POWER last, caches the full list and sends it.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.bean.DisplayItem;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.DisplayAbleMode;
import com.android.lanvofen.blecorelib.mode.DisplayMode;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.view.dslv.DragSortListView;
import com.lanvofen.ifit.android.R;

import java.util.ArrayList;
import java.util.List;

public class DisplaySortActivity extends BaseActivity {

    private static final String TAG = "SportSortSettingActivityextends";
    private static final String DEFAUT = "defaut";
    /**
     * Holds the editable subset shown in the list, made of the same DisplayItem objects as items,
     * so toggles and new indexes set here show up in items.
     */
    private List<DisplayItem> mList = new ArrayList<DisplayItem>();
    private DragSortListView mListView;
    private CommonAdapter<DisplayItem> mAdapter;
    /**
     * Holds the full list as received or cached, including disabled items and POWER; this is the
     * list that gets stored and sent.
     */
    private List<DisplayItem> items;
    /**
     * Becomes true after any toggle or move, and confirm sends nothing while it stays false.
     */
    private boolean isSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_sort);
        initTitleBar(getString(R.string.settings_display));
        bindService();
        initView();
    }


    private void initData(List<DisplayItem> items) {
        for (DisplayItem item : items) {
            // Skipped items are never renumbered here, so disabled items keep their old index and
            // POWER is placed by confirm.
            if ((item.getEnabled() == DisplayAbleMode.DISABLE) || item.getDisplayMode() == DisplayMode.POWER) {
                continue;
            }
            mList.add(item);
        }
        // When the cache is used, onCreate is already on the UI thread, so runOnUiThread runs
        // initData at once, before initView creates the adapter. The adapter is then built over
        // the already filled mList.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }

    private void initView() {
        TextView tvMenu = (TextView) findViewById(R.id.menu_btn);
        tvMenu.setText(R.string.confirm);
        tvMenu.setVisibility(View.VISIBLE);
        mListView = (DragSortListView) findViewById(R.id.sport_listview);
        mAdapter = new CommonAdapter<DisplayItem>(this, mList, R.layout.item_display_settings) {

            @Override
            public void convert(ViewHolder holder, final DisplayItem bean) {
                holder.getTextView(R.id.sport_name_tv).setText(getItemName(bean.getDisplayMode()));
                holder.getImageView(R.id.sport_switch_cb).setImageResource(bean.isDisplay() ? R.mipmap
                        .mis_btn_selected : R.mipmap.mis_btn_unselected);
                holder.getImageView(R.id.sport_switch_cb).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Flips the shared item and redraws only the tapped icon, with no adapter
                        // refresh.
                        isSettings = true;
                        bean.setDisplay(!bean.isDisplay());
                        ((ImageView) v).setImageResource(bean.isDisplay() ? R.mipmap.mis_btn_selected : R
                                .mipmap.mis_btn_unselected);
                    }

                });
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setDropListener(new DragSortListView.DropListener() {

            @Override
            public void drop(int from, int to) {
                if (mList.size() == 0) {
                    return;
                }
                if (from != to) {
                    isSettings = true;
                    // A move is a remove followed by an insert, so dropping from 0 to 2 turns
                    // [A,B,C,D] into [B,C,A,D].
                    DisplayItem temp = mList.remove(from);
                    mList.add(to, temp);
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
        tvMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no change or no command sender, confirm just closes the screen.
                if (isSettings && BraceletManager.getManager().getCmdSender() != null) {

                    int size = mList.size();
                    // Each visible item's index becomes its list position, from 0 to size-1.
                    for (int i = 0; i < size; i++) {
                        mList.get(i).setIndex(i);
                    }

                    for (DisplayItem item : items) {
                        if (item.getDisplayMode() == DisplayMode.POWER) {
                            // POWER gets index size, which puts it after every visible item.
                            item.setIndex(size);
                            break;
                        }
                    }
                    // Caching the whole list lets the next visit skip the device read.
                    Settings.bracelet().putObject("key_display", items);
                    BraceletManager.getManager().getCmdSender().setDisplayItems(items);
                }
                finish();
            }
        });
    }

    /**
     * Maps each display mode to its label, and a mode with no case here gets an empty string.
     */
    private String getItemName(DisplayMode type) {
        String str = "";
        switch (type) {
            case STEP:
                str = getString(R.string.step);
                break;
            case SLEEP:
                str = getString(R.string.sleep);
                break;
            case CALORIE:
                str = getString(R.string.calorie);
                break;
            case POWER:
                str = getString(R.string.power);
                break;
            case DISTANCE:
                str = getString(R.string.distance);
                break;
            case FINDPHONE:
                str = getString(R.string.find_phone);
                break;
            case HEARTRATE:
                str = getString(R.string.heartrate);
                break;
            case STOPWATCH:
                str = getString(R.string.stop_watch);
                break;
            case BLOODOXYGEN:
                str = getString(R.string.blood_oxygen);
                break;
            case BLOODPRESSURE:
                str = getString(R.string.blood_pressure);
                break;
            case MESSAGE:
                str = getString(R.string.message);
                break;
            case SETTING:
                str = getString(R.string.setting);
                break;
            case SPORT:
                str = getString(R.string.sport_mode);
                break;
            case MUSIC:
                str = getString(R.string.music);
                break;
            case PHOTO:
                str = getString(R.string.mis_tip_take_photo);
                break;
            case WEATHER:
                str = getString(R.string.weather);
                break;
        }
        return str;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLogger.i(TAG, "onDestroy");
        unbindService();
    }

    /**
     * The manager calls this by the name registered in bindService and the call may arrive off the
     * UI thread, so the dialog and list work are posted with runOnUiThread.
     */
    public void onDisplayItemsReceived(final List<DisplayItem> items) {
        this.items = items;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DialogUtil.closeProgress();
                initData(items);
            }
        });

    }

    private void bindService() {
        BraceletManager.getManager().addCallback("onDisplayItemsReceived", this);

        // A null or empty cache falls through to a device read below.
        items = (List<DisplayItem>) Settings.bracelet().getObject("key_display");

        // 优先使用缓存的显示项，没有则从手环读取
        if (items == null || items.size() == 0) {
            if (BraceletManager.getManager().getCmdSender() != null) {
                DialogUtil.showProgress(this, R.string.loading);
                BraceletManager.getManager().getCmdSender().readDisplayItems();
            }
        } else {
            onDisplayItemsReceived(items);
        }
    }

    private void unbindService() {
        // Pairs with the addCallback in bindService so the manager stops calling this activity
        // after it is destroyed.
        BraceletManager.getManager().removeCallback("onDisplayItemsReceived", this);


    }
}
