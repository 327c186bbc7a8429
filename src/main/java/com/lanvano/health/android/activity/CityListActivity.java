/*
 * Lists the cities of the country passed in the intent and, when one is tapped, stores it as the
 * manual weather city, requests its weather and sends the forecast to the bracelet. initData first
 * shows the city list cached in settings, then fetches the country's cities from the network,
 * parses and sorts them by first character, caches them and replaces the list. The side bar jumps
 * to the first city for a letter through the adapter. getWeather is static and uses only
 * application-level objects, so its request can complete after this screen has finished.
 */
package com.lanvano.health.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.bean.WeatherBean;
import com.android.lanvofen.blecorelib.bean.WeatherInfoBean;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.weather.WeatherDao;
import com.lanvano.health.android.entity.CityBean;
import com.lanvano.health.android.entity.CountryBean2;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.SideBar;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.ifit.android.App;
import com.lanvofen.ifit.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListActivity extends BaseActivity {

    private ListView listView;
    private EditText edtSearch;
    private CountryAdapter mAdapter;
    /**
     * Shared by the adapter and the item click handler, so list positions map directly to entries
     * here.
     */
    private List<CityBean> mList = new ArrayList<>();
    private SideBar mSideBar;
    private TextView tvSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        initTitleBar(R.string.chooise_city);
        weatherDao = new WeatherDao(getApplicationContext());
        // Chooses which first-character key getFirstChar returns; used by both sorting and letter
        // lookup.
        isCh = ContextUtil.isZh(getApplicationContext());
        edtSearch = findViewById(R.id.find_city_edt);
        listView = findViewById(R.id.listview);
        mSideBar = findViewById(R.id.sidrbar);
        tvSelected = findViewById(R.id.selected_tv);
        mAdapter = new CountryAdapter(this, mList, R.layout.item_textview_left);
        listView.setAdapter(mAdapter);
        // The "CountryBean" extra is required; without it the field access below throws.
        CountryBean2 bean = (CountryBean2) getIntent()
                .getSerializableExtra("CountryBean");
        initData(bean.id, bean.namech, bean.localCode);

        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // -1 means no city starts with that letter, so the list is not moved.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                CityBean bean = mList.get(position);
                ToastUtils.showShort(CityListActivity.this, R.string.start_sync);
                // Saves the chosen city name and turns automatic location off before the weather
                // request.
                SPUtils.put(CityListActivity.this, "city", bean.name);
                SPUtils.put(CityListActivity.this, "isAuto", false);
                // The request is asynchronous; finish() runs right away and the bracelet update
                // happens whenever the response arrives.
                getWeather(bean.id, bean.name);
                setResult(RESULT_OK);
                finish();
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                TextUtils.isEmpty(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A request-code-1 result of OK is passed up unchanged and closes this screen too.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(resultCode);
            finish();
        }
    }

    class CountryAdapter extends CommonAdapter<CityBean> {
        public CountryAdapter(Context context, List<CityBean> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, CityBean item) {
            holder.setTextView(R.id.text, item.name);
        }

        /**
         * Linear scan that returns the index of the first city whose uppercased first character
         * equals the letter. It relies on mList being sorted, so this index starts that letter's
         * group.
         */
        public int getPositionForSection(char section) {
            for (CityBean bean : mList) {
                String sortStr = bean.getFirstChar(isCh);
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return mList.indexOf(bean);
                }
            }
            return -1;
        }
    }

    private WeatherDao weatherDao;
    private boolean isCh = false;

    /**
     * Shows the cache at once, then replaces it with fresh network data; the cached object is cast
     * unchecked to a list of CityBean.
     */
    private void initData(int id, String namech, String localCode) {

        mList.clear();
        List<CityBean> list = (List<CityBean>) Settings.bracelet().getObject("key_weather_city");
        updateUI(list);

        NetWorkManager.getInstance().getInterNationSupportCity(id, namech, localCode, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o != null && o instanceof String) {
                    try {
                        // Expected shape: retCode 0 and a data object whose every value is a
                        // string holding a JSON array of city objects. The arrays of all keys are
                        // merged into one list.
                        JSONObject jo = new JSONObject((String) o);
                        int retCode = jo.optInt("retCode");
                        if (retCode == 0) {
                            List<CityBean> list = new ArrayList<>();
                            if (jo.has("data")) {
                                JSONObject data = jo.getJSONObject("data");
                                Iterator<String> it = data.keys();
                                while (it.hasNext()) {
                                    String key = it.next();
                                    String value = data.getString(key);
                                    JSONArray array = new JSONArray(value);
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        CityBean bean = new CityBean();
                                        // Each field is optional; a missing id stays at its
                                        // default and a missing name stays null.
                                        if (obj.has("id")) {
                                            bean.id = obj.getInt("id");
                                        }
                                        if (obj.has("name")) {
                                            bean.name = obj.getString("name");
                                        }

                                        if (obj.has("provinceName")) {
                                            bean.provinceName = obj.getString("provinceName");
                                        }
                                        list.add(bean);
                                    }

                                }

                                // Collections.sort is stable, so cities with the same first
                                // character keep the server's order.
                                Collections.sort(list, new Comparator<CityBean>() {
                                    @Override
                                    public int compare(CityBean o1, CityBean o2) {
                                        return o1.getFirstChar(isCh).compareTo(o2.getFirstChar(isCh));
                                    }
                                });
                                // Cached so the next visit can show the list before the network
                                // responds.
                                Settings.bracelet().putObject("key_weather_city", list);
                                mList.clear();
                                mList.addAll(list);
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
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

    /**
     * Appends a sorted cached list to mList; initData clears mList beforehand, so the list shows
     * only the cache.
     */
    private void updateUI(List<CityBean> list) {
        if (list != null) {
            Collections.sort(list, new Comparator<CityBean>() {
                @Override
                public int compare(CityBean o1, CityBean o2) {
                    return o1.getFirstChar(isCh).compareTo(o2.getFirstChar(isCh));
                }
            });
            mList.addAll(list);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    public static void getWeather(final int id, String cityName) {
        // The device identifier is the package name followed by the IMEI.
        final String imei = App.getAPP().getPackageName() + ContextUtil.getIMEI(App.getAPP());
        NetWorkManager.getInstance().getWeatherByCityName(id, cityName, imei, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                DebugLogger.e("getWeather", (String) o);
                if (o != null && o instanceof String) {
                    try {
                        JSONObject jObj = new JSONObject((String) o);
                        if (jObj.has("retCode")) {
                            int retCode = jObj.getInt("retCode");
                            if (retCode == 0) {
                                if (jObj.has("data")) {
                                    // Only the first data entry is used; it is itself a JSON
                                    // string holding the current record.
                                    JSONArray dataArr = jObj.getJSONArray("data");
                                    if (dataArr != null && dataArr.length() > 0) {
                                        String str = dataArr.getString(0);
                                        JSONObject curWeatherObj = new JSONObject(str);
                                        if (curWeatherObj.has("content")) {
                                            curWeatherObj.optInt("pm25");
                                            int currTemp = curWeatherObj.optInt("currTemp");
                                            curWeatherObj.optString("cityName");
                                            // getString throws if forecastDate is missing; the
                                            // outer catch then drops the whole response and
                                            // nothing is sent. A date in an unexpected format
                                            // falls back to the current time instead.
                                            String weatherDate = curWeatherObj.getString("forecastDate");
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            Date forecastDate;
                                            try {
                                                forecastDate = sdf.parse(weatherDate);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                                forecastDate = new Date();
                                            }

                                            Gson gson = new Gson();
                                            // content is a JSON array of daily entries; the
                                            // TypeToken keeps the generic element type for Gson.
                                            List<WeatherBean> list = gson.fromJson(curWeatherObj.optString("content"), new TypeToken<List<WeatherBean>>() {
                                            }.getType());
                                            if (list != null && list.size() >= 0) {
                                                List<WeatherInfoBean> weatherInfoBeans = new ArrayList<>();
                                                WeatherBean weatherBean;
                                                for (int index = 0; index < list.size(); index++) {
                                                    weatherBean = list.get(index);
                                                    // The weather type is the icon's position in the
                                                    // weather_map array plus one, so a match at index 2
                                                    // gives 3. An icon that matches nothing keeps 1.
                                                    int type = 1;
                                                    String[] weatherType = App.getAPP().getResources().getStringArray(R.array.weather_map);
                                                    for (int i = 0; i < weatherType.length; i++) {
                                                        if (TextUtils.equals(weatherBean.icon, weatherType[i])) {
                                                            type = i + 1;
                                                            break;
                                                        }
                                                    }
                                                    // Every day gets the same forecast date and current
                                                    // temperature; only the type, high and low vary per
                                                    // entry.
                                                    WeatherInfoBean weatherInfoBean = new WeatherInfoBean(forecastDate, type,
                                                            currTemp, ContextUtil.toInt(weatherBean.high), ContextUtil.toInt(weatherBean.low));
                                                    weatherInfoBeans.add(weatherInfoBean);
                                                }
                                                DebugLogger.d("CityListActivity", "发送天气数据....");
                                                // All days are sent to the bracelet in one command.
                                                BraceletManager.getManager().getCmdSender().sendWeather(weatherInfoBeans);
                                            }

                                        }
                                    }
                                }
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
}
