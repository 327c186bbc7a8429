/*
 * Fetches this app package's problem categories from the server and shows them in a list. The
 * network callback parses the response into list, and the item click handler later reads it. A tap
 * looks up the category at the tapped position and passes it to CommonPrombleActivity2 as a
 * serializable extra.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonProblemAdapter;
import com.lanvano.health.android.entity.CommonProblemBean;
import com.lanvano.health.android.entity.CommonProblemListBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ParseUtils;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.ifit.android.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

public class CommonPrombleActivity extends BaseActivity {
    ListView mListView;
    /**
     * Set only by the success callback; the click listener indexes into its list field.
     */
    CommonProblemListBean list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
        initTitleBar(R.string.common_problem);
        mListView = (ListView) findViewById(R.id.common_problem_list);
        NetWorkManager.getInstance().queryProblemType(getPackageName(), new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                String result = (String) o;
                list = ParseUtils.getCommonProbleBean(result);
                // A missing parse result, a missing base bean or a nonzero retCode all count as no
                // data.
                if (list == null || list.mBaseBean == null || list.mBaseBean.retCode != 0) {
                    ToastUtils.showLong(mContext, R.string.dont_have_data);
                } else {
                    // When retCode is 0 but the list is empty, the server's own message is shown
                    // instead.
                    if (list.list.size() <= 0) {
                        ToastUtils.showLong(mContext, list.mBaseBean.message);
                    } else {
                        mListView.setAdapter(new CommonProblemAdapter(CommonPrombleActivity.this, list.list));
                    }
                }
            }

            // On failure the list stays empty and no message is shown.
            @Override
            public void onFail(ServerError serverError) {

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonProblemBean bean = list.list.get(position);
                Intent intent = new Intent(CommonPrombleActivity.this, CommonPrombleActivity2.class);
                intent.putExtra("CommonProblemBean", bean);
                startActivity(intent);
            }
        });

    }

}
