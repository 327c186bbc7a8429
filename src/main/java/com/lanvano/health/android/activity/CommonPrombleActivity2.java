/*
 * Shows the questions of one problem category received in the intent, and opens the tapped
 * question's content URL in WebViewActivity with the question title.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonProblemAdapter2;
import com.lanvano.health.android.entity.CommonProblemBean;
import com.lanvofen.ifit.android.R;

public class CommonPrombleActivity2 extends BaseActivity {
    ListView mListView;
    CommonProblemBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
        // The extra key must match the one CommonPrombleActivity uses; the category name becomes
        // the screen title.
        bean = (CommonProblemBean) getIntent().getSerializableExtra("CommonProblemBean");
        initTitleBar(bean.problemtypename);
        mListView = (ListView) findViewById(R.id.common_problem_list);

        mListView.setAdapter(new CommonProblemAdapter2(this, bean.list));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CommonPrombleActivity2.this, WebViewActivity.class);
                // List positions map directly into bean.list, the same list given to the adapter.
                CommonProblemBean.CommonProbleDetail details = bean.list.get(position);
                intent.putExtra("title", details.title);
                intent.putExtra("url", details.contenturl);
                startActivity(intent);

            }
        });

    }
}
