/*
 * Lists countries and then hands off to a city list. A cached list stored under
 * "key_weather_country_list" is shown first, then replaced by the server list, which is sorted by
 * each country's first character and written back to the same cache key. The side bar jumps to the
 * first country whose first character matches the touched letter. Picking a country opens
 * `CityListActivity` for a result, and an OK result closes this screen as well.
 */
package com.lanvano.health.android.activity;

import android.app.Activity;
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

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.CountryBean2;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.view.SideBar;
import com.lanvofen.ifit.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 国家列表
 */

public class CountryListActivity extends BaseActivity {

    private ListView listView;
    /**
     * The adapter's backing list; it is only cleared and refilled, never replaced, so the adapter
     * keeps seeing the same instance.
     */
    private List<CountryBean2> mList = new ArrayList<>();
    private SideBar mSideBar;
    private TextView tvSelected;
    private CountryAdapter mAdapter;
    private EditText edtSearch;
    /**
     * Read once in `onCreate`; it decides which first character `getFirstChar` uses for both
     * sorting and side-bar lookup.
     */
    private boolean isCh;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        initTitleBar(R.string.chooise_country);
        isCh = ContextUtil.isZh(getApplicationContext());
        edtSearch = (EditText) findViewById(R.id.find_city_edt);
        listView = (ListView) findViewById(R.id.listview);
        mSideBar = (SideBar) findViewById(R.id.sidrbar);
        tvSelected = (TextView) findViewById(R.id.selected_tv);
        mAdapter = new CountryAdapter(this, mList, R.layout.item_textview_left);
        listView.setAdapter(mAdapter);
        initData();
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override public void onTouchingLetterChanged(String s) {
                // Uses the first character of the touched letter; -1 means no country starts with
                // it, and the list is left where it is.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position indexes `mList` directly, and the chosen bean travels to the
                // city screen in the "CountryBean" extra.
                CountryBean2 bean = mList.get(position);
                Intent intent = new Intent(CountryListActivity.this, CityListActivity.class);
                intent.putExtra("CountryBean", bean);
                startActivityForResult(intent, 0);
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                TextUtils.isEmpty(charSequence);
            }

            @Override public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * A city screen that returns OK for request 0 makes this screen pass the same result code
     * upward and close. Only the code is passed, not the returned intent data.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Clears the list, shows the cached countries at once, then asks the server; a successful
     * response replaces the cached ones.
     */
    private void initData() {
        mList.clear();
        List<CountryBean2> list = (List<CountryBean2>) Settings.bracelet().getObject("key_weather_country_list");

        updateUI(list);

        NetWorkManager.getInstance().getInterNationSupportCountry(new RequestCallback() {
            @Override public void onFail(ServerError serverError) {

            }

            @Override public void onSuccess(final Object o) {
                if (o != null && o instanceof String) {
                    JSONObject jo;
                    try {
                        jo = new JSONObject((String) o);
                        int retCode = jo.optInt("retCode");
                        if (retCode == 0) {
                            // The "data" field is parsed with Gson into a list of `CountryBean2`;
                            // a retCode other than 0 or a null list leaves the cached entries on
                            // screen.
                            List<CountryBean2> list = new Gson().fromJson(jo.optString("data"), new TypeToken<List<CountryBean2>>() {
                            }.getType());
                            if (list != null) {
                                // Sorted the same way as in `updateUI` before caching, so a later
                                // cache read is already in order.
                                Collections.sort(list, new Comparator<CountryBean2>() {
                                    @Override public int compare(CountryBean2 s, CountryBean2 t1) {
                                        return s.getFirstChar(isCh).compareTo(t1.getFirstChar(isCh));
                                    }
                                });
                                Settings.bracelet().putObject("key_weather_country_list", list);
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
        });
    }

    /**
     * Sorts the given list and appends it, relying on `initData` having cleared `mList` first; a
     * null list changes nothing.
     */
    private void updateUI(List<CountryBean2> list) {
        if (list != null) {
            Collections.sort(list, new Comparator<CountryBean2>() {
                @Override public int compare(CountryBean2 s, CountryBean2 t1) {
                    return s.getFirstChar(isCh).compareTo(t1.getFirstChar(isCh));
                }
            });
            mList.addAll(list);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    class CountryAdapter extends CommonAdapter<CountryBean2> {
        public CountryAdapter(Context context, List<CountryBean2> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override public void convert(ViewHolder holder, CountryBean2 item) {
            // Each row shows `namech` when the language check passes and `nameen` otherwise.
            holder.setTextView(R.id.text, ContextUtil.isZh(getApplicationContext()) ? item.namech : item.nameen);
        }

        /**
         * Scans `mList` in order and returns the index of the first country whose uppercased first
         * character equals the letter; for example, a name starting with "b" matches 'B'. It
         * returns -1 when nothing matches.
         */
        public int getPositionForSection(char s) {
            for (CountryBean2 countryBean : mList) {
                String sortStr = countryBean.getFirstChar(isCh);
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == s) {
                    return mList.indexOf(countryBean);
                }
            }
            return -1;
        }
    }

}
