/*
 * Lets the user pick a watch-face layout for the connected bracelet from a theme list fetched from
 * the server, and sends the choice to the device. onCreate first works out the device's current
 * layout as a bit mask in deviceValue. It reads the cached setting, or else asks the device, whose
 * answer arrives in onTimeStyleReceived. It then queries the theme list, and when that arrives the
 * theme whose attrrule decodes to that mask is marked checked and the grid is built. Tapping a
 * cell decodes its attrrule into seven on/off items, caches them under key_time_style and sends
 * them to the device. deviceValue, mList and selectedBean are shared by the device callback and
 * the network callback, so whichever arrives second sees the other's result.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.android.lanvofen.blecorelib.bean.TimeStyleItem;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.mode.TimeStyleMode;
import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.bumptech.glide.Glide;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.ThemeBean;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvofen.ifit.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeStyleActivity extends BaseActivity {
    private GridView gridview;
    private CommonAdapter<ThemeBean> adapter;
    private List<ThemeBean> mList;
    /**
     * The theme currently shown as checked, kept so a tap only has to uncheck this one entry
     * instead of walking the whole list.
     */
    private ThemeBean selectedBean;
    /**
     * Bit mask of the layout elements turned on at the device, summed from the getItemValue
     * weights in onTimeStyleReceived; 0 until a layout is known.
     */
    private int deviceValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_style);
        initTitleBar(R.string.settings_timestyle);
        // May deliver a cached layout at once, before the grid or its adapter exists;
        // onTimeStyleReceived checks the adapter for null to cover that case.
        initSelectedData();
        gridview = findViewById(R.id.gridview);
        // The grid must be looked up before the query, because the success callback builds the
        // adapter on it.
        qeuryTimeStyle();
    }

    /**
     * 初始化GridView
     */
    private void initGridView() {
        // Marks the theme matching deviceValue before the adapter first binds, so the first draw
        // already shows the check.
        reFreshSelectedItem();
        adapter = new CommonAdapter<ThemeBean>(this, mList, R.layout.item_time_theme) {
            @Override
            public void convert(ViewHolder holder, ThemeBean item) {
                ImageView imageView = holder.getImageView(R.id.imageview);
                // Themes without an image URL start no load; a failed load shows the default
                // avatar drawable.
                if (!TextUtils.isEmpty(item.themeurl)) {
                    Glide.with(mContext).load(item.themeurl).error(R.mipmap.default_avatar).into(imageView);
                }
                ToggleButton button = (ToggleButton) holder.getView(R.id.checkbox);
                button.setChecked(item.isChecked);
            }
        };
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ThemeBean bean = (ThemeBean) parent.getItemAtPosition(position);
                // Unchecking the previous choice keeps at most one theme checked at a time.
                if (selectedBean != null) {
                    selectedBean.isChecked = false;
                }
                bean.isChecked = true;
                selectedBean = bean;
                adapter.notifyDataSetChanged();

                // attrrule is a binary string read least-significant digit first, e.g. "1011000"
                // reverses to "0001101" = 13, which turns on items 0, 2 and 3. Saving the list
                // lets the next opening of this screen skip the device read.
                ArrayList<TimeStyleItem> list = getTimeStyleList(getRealInt(bean.attrrule));
                Settings.bracelet().putObject("key_time_style", list);
                BraceletManager.getManager().getCmdSender().setTimeStyle(list);
            }
        });
    }

    /**
     * 刷新当前选择GridView中的Item选中状态
     */
    private void reFreshSelectedItem() {
        // Called from both the device callback and the list callback, in either order; with no
        // list yet there is nothing to mark.
        if (mList == null) return;
        for (ThemeBean bean : mList) {
            // Empty rules are skipped because getRealInt cannot parse them.
            if (!TextUtils.isEmpty(bean.attrrule)) {
                // Only the first theme whose decoded rule equals deviceValue is marked.
                if (deviceValue == getRealInt(bean.attrrule)) {
                    bean.isChecked = true;
                    selectedBean = bean;
                    break;
                }
            }
        }
    }

    /**
     * 获取TimeStyleItem List
     * @param value 选中的值大小
     * @return 返回集合
     */
    private ArrayList<TimeStyleItem> getTimeStyleList(int value) {
        // Always yields seven items, pairing bit i with TimeStyleMode.values()[i]; for value 13,
        // items 0, 2 and 3 are ON and the rest OFF. The enum needs at least seven constants, or
        // values()[i] throws.
        ArrayList<TimeStyleItem> mList = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            mList.add(new TimeStyleItem().setMode((1 << i & value) > 0 ? SwithMode.ON : SwithMode.OFF).setStyleMode(TimeStyleMode.values()[i]));
        }
        return mList;
    }

    /**
     * 获取真实整数（将字符串反转后按二进制解析）
     */
    private int getRealInt(String s) {
        // Reverses s and parses it in base 2, so the first character becomes bit 0, e.g. "110"
        // becomes "011" = 3. A null s throws NullPointerException, and an empty string or any
        // character other than 0 and 1 throws NumberFormatException.
        StringBuilder sb = new StringBuilder();
        for (int i = s.length() - 1; i >= 0; i--) {
            sb.append(s.charAt(i));
        }
        return Integer.parseInt(sb.toString(), 2);
    }

    /**
     * 查询主题
     */
    private void qeuryTimeStyle() {
        SoftwareManager.SoftwareInfo device = SoftwareManager.getManager().getDeviceSoftwareInfo();
        // otaVersion stays null when no device software info is available; otherwise a leading 1
        // is joined with the three parts, e.g. main 2, major 0, minor 5 gives "1205".
        String otaVersion = null;
        if (device != null) {
            otaVersion = String.format("%d%d%d%d", 1, device.getMain(), device.getMajor(), device.getMinor());
        }

        // When no code is known, it is looked up by the last connected device name and, if found,
        // cached under key_bracelet_code for later calls.
        String code = ContextUtil.getBraceletCode();
        if (TextUtils.isEmpty(code)) {
            String name = Settings.bracelet().getString("key_latst_connected_name", null);
            code = UserBean.getInstance().getCurBraceletCode(name);
            if (!TextUtils.isEmpty(code))
                Settings.bracelet().putString("key_bracelet_code", code);
        }
        // The serial number is looked up from the last connected MAC address, or from an empty
        // string if none is stored.
        NetWorkManager.getInstance().queryThemeList(UserBean.getInstance().getBandDeviceSN(Settings.bracelet().getString("key_latst_connected_mac", "")), getPackageName(), code, otaVersion, SoftwareManager.getManager().getDeviceUiSoftwareInfo().getVersionCode(), new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o != null && o instanceof String) {
                    try {
                        JSONObject jObj = new JSONObject((String) o);
                        // The grid is built only for retCode 0 with a data field; any other reply,
                        // or a JSON parse error, leaves the grid without an adapter.
                        if (jObj.has("retCode")) {
                            int retCode = jObj.getInt("retCode");
                            if (retCode == 0 && jObj.has("data")) {
                                String data = jObj.getString("data");
                                Gson gson = new Gson();
                                // data is a JSON array of themes; the TypeToken keeps the generic
                                // element type for Gson. mList is replaced before initGridView
                                // reads it.
                                mList = gson.fromJson(data, new TypeToken<List<ThemeBean>>() {
                                }.getType());
                                initGridView();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError serverError) {

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addCallback in initSelectedData, under the same name.
        removeCallback();
    }

    /**
     * 初始化当前选中项
     */
    private void initSelectedData() {
        // Registered under the name of the handler method onTimeStyleReceived.
        BraceletManager.getManager().addCallback("onTimeStyleReceived", this);
        List<TimeStyleItem> items = (List<TimeStyleItem>) Settings.bracelet().getObject("key_time_style");
        // With no cached layout, a progress dialog is shown and the device is asked;
        // onTimeStyleReceived closes the dialog when the reply comes.
        if (items == null || items.size() == 0) {
            DialogUtil.showProgress(this, R.string.loading);
            BraceletManager.getManager().getCmdSender().readTimeStyle();
        } else {
            onTimeStyleReceived(items);
        }
    }

    /**
     * 移除Callback
     */
    private void removeCallback() {
        BraceletManager.getManager().removeCallback("onTimeStyleReceived", this);
    }

    /**
     * 手环表盘样式回调
     *
     * @param list 回调集合
     */
    public void onTimeStyleReceived(List<TimeStyleItem> list) {
        // Rebuilds the mask from zero: each ON item adds its weight, e.g. TIME, BATTERY and DATE
        // give 1 + 4 + 8 = 13.
        deviceValue = 0;
        for (TimeStyleItem item : list) {
            if (item.getMode() == SwithMode.ON) {
                deviceValue += getItemValue(item.getStyleMode());
            }
        }
        reFreshSelectedItem();

        // Marking runs on the calling thread, but the dialog and adapter are only touched on the
        // UI thread; the adapter is still null if the theme list has not arrived.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.closeProgress();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 获取Item的值大小
     *
     * @param mode {@link TimeStyleMode}
     * @return 值
     */
    private int getItemValue(TimeStyleMode mode) {
        // The weights are distinct powers of two, so their sum in onTimeStyleReceived is a bit
        // mask; an unlisted mode adds 0.
        switch (mode) {
            case TIME:
                return 1;
            case BLUETOOTH:
                return 2;
            case BATTERY:
                return 4;
            case DATE:
                return 8;
            case WEEK:
                return 16;
            case STEP:
                return 32;
            case HEARTRATE:
                return 64;
            default:
                return 0;
        }
    }
}
