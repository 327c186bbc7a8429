/*
 * Shows either device categories or the models of one category, chosen by `EXTRA_TYPE`. Categories
 * come from `UserBean.deviceSortList`. Tapping one restarts this activity in model mode, passing
 * the tapped position as `EXTRA_MODEL_INDEX`. Tapping a model with Bluetooth on saves its name and
 * opens `BindDeviceActivity` with the name and code; with Bluetooth off, it only asks the adapter
 * to enable.
 */
package com.lanvano.health.android.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.DeviceModelBean;
import com.lanvano.health.android.entity.DeviceSortBean;
import com.lanvano.health.android.entity.UserBean;
import com.lanvofen.ifit.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备类别
 */
public class DeviceSortActivity extends BaseActivity {

    /**
     * Intent keys and mode values shared by both modes of this activity.
     */
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_MODEL_INDEX = "exra_model_index";
    public static final int TYPE_DEVICE_SORT = 1;
    public static final int TYPE_DEVICE_MODEL = 2;

    private int flag;
    private ListView mListview;
    private int index;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_sort);
        // A missing extra means category mode; a missing index means the first category.
        flag = getIntent().getIntExtra(EXTRA_TYPE, TYPE_DEVICE_SORT);
        index = getIntent().getIntExtra(EXTRA_MODEL_INDEX, 0);
        mListview = (ListView) findViewById(R.id.mListview);
        // Any flag other than the two modes leaves the list without an adapter or a title.
        if (flag == TYPE_DEVICE_SORT) {
            initSortView();
        } else if (flag == TYPE_DEVICE_MODEL) {
            initModelView();
        }
    }

    private void initSortView() {
        initTitleBar(R.string.title_device_sort);
        List<DeviceSortBean> mList = new ArrayList<>();
        // Copies the categories into a new list for the adapter.
        mList.addAll(UserBean.getInstance().deviceSortList);
        mListview.setAdapter(new CommonAdapter<DeviceSortBean>(this, mList, R.layout.item_textview) {
            @Override public void convert(ViewHolder holder, DeviceSortBean item) {
                holder.setTextView(R.id.text, item.name);
            }
        });

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                startActivity(new Intent(DeviceSortActivity.this, DeviceSortActivity.class).putExtra(EXTRA_TYPE, TYPE_DEVICE_MODEL).putExtra(EXTRA_MODEL_INDEX, position));
            }
        });
    }

    private void initModelView() {
        initTitleBar(R.string.title_device_model);
        final List<DeviceModelBean> mList = new ArrayList<>();
        // Without any categories, the model list stays empty; otherwise `index` selects the
        // category, and its models are shown.
        if (UserBean.getInstance().deviceSortList.size() > 0) {
            mList.addAll(UserBean.getInstance().deviceSortList.get(index).list);
        }
        mListview.setAdapter(new CommonAdapter<DeviceModelBean>(this, mList, R.layout.item_textview) {
            @Override public void convert(ViewHolder holder, DeviceModelBean item) {
                holder.setTextView(R.id.text, item.typename);
                ImageView ivIcon = holder.getImageView(R.id.icon_iv);
                ivIcon.setVisibility(View.VISIBLE);
                // Models whose icon fails to load show `ic_device_band` instead.
                Glide.with(DeviceSortActivity.this.mContext).load(item.icon).error(R.mipmap.ic_device_band).into(ivIcon);
            }
        });
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Devices without a Bluetooth adapter ignore the tap.
                if (bluetoothAdapter == null) {
                    return;
                }
                if (bluetoothAdapter.isEnabled()) {
                    DeviceModelBean bean = (DeviceModelBean) adapterView.getItemAtPosition(position);
                    // The chosen model name is stored under "key_latst_connected_name" before the
                    // bind screen opens.
                    Settings.bracelet().putString("key_latst_connected_name", bean.typename);
                    startActivity(new Intent(DeviceSortActivity.this, BindDeviceActivity.class).putExtra("extra_name", bean.typename).putExtra("extra_code", bean.code));
                } else {
                    // Only enabling is requested; the user must tap the model again once Bluetooth
                    // is on.
                    bluetoothAdapter.enable();
                }
            }
        });

    }
}
