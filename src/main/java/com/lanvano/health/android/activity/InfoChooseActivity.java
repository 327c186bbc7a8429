/*
 * Shows a list of strings the user can pick from and returns the choice to the caller, either one
 * item or several, with an optional limit on how many. The list arrives in one of two forms,
 * chosen by EXTRA_FORM_CONTACT: a serialized ConstactBean whose phone numbers are listed and whose
 * subscripts mark what is preselected, or a plain string list with an optional default selection.
 * The selected values live in resultList, which onItemClick changes, the adapter's convert reads
 * to draw each row's check icon, and the confirm button turns into the result. In contact mode the
 * result is a list of indexes into the shown list, along with the bean and the two positions
 * passed in; otherwise it is the list of selected strings.
 */
package com.lanvano.health.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.entity.ConstactBean;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.ifit.android.R;

import java.util.ArrayList;

public class InfoChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    /**
     * 关联的数据集合
     */
    public static final String EXTRA_DATA = "_data";

    /**
     * In contact mode this holds an ArrayList<Integer> of indexes into the shown list; otherwise
     * it holds an ArrayList<String> of the selected values.
     */
    public static final String EXTRA_RESULT = "_result";

    public static final String EXTRA_TITLE = "_title";

    public static final String EXTRA_MODE = "_mode";

    /**
     * This and EXTRA_SELECTED_ITEM_POSITION are read only in contact mode and are put back
     * unchanged into the result.
     */
    public static final String EXTRA_POSTION = "_postion";
    public static final String EXTRA_SELECTED_ITEM_POSITION = "_selecteditemposition";

    /**
     * Applies only in MODE_MULTIPLE; zero or a negative value means no limit.
     */
    public static final String EXTRA_MAX_CHOOSE = "_max_choose";

    public static final String EXTRA_FORM_CONTACT = "_contact";

    public static final boolean MODE_FORM_CONTACT_Y = true;

    public static final boolean MODE_FORM_CONTACT_N = false;

    /**
     * Read only when contact mode is off.
     */
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";

    public static final int MODE_SINGLE = 0;

    public static final int MODE_MULTIPLE = 1;

    private Context mContext;

    private int mMode =MODE_SINGLE;

    private ListView listView;

    private CommonAdapter<String> mAdapter;

    /**
     * The default of -1 means unlimited, because onItemClick checks the limit only when it is
     * greater than 0.
     */
    private int mMaxChoose = -1;

    private ConstactBean mBean;

    private ArrayList<String> mList =new ArrayList<>();

    private ArrayList<String> resultList = new ArrayList<>();

    private  int mPostion;

    private int mSelcetPostion;

    private boolean mForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarHeight();
        mContext = this;
        setContentView(R.layout.activity_info_choose);
        mMode = getIntent().getIntExtra(EXTRA_MODE, MODE_SINGLE);
        mForm = getIntent().getBooleanExtra(EXTRA_FORM_CONTACT, MODE_FORM_CONTACT_N);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        mMaxChoose = getIntent().getIntExtra(EXTRA_MAX_CHOOSE, -1);
        if(mForm){
            mBean = (ConstactBean) getIntent().getSerializableExtra(EXTRA_DATA);
            mPostion = getIntent().getIntExtra(EXTRA_POSTION, -1);
            mSelcetPostion = getIntent().getIntExtra(EXTRA_SELECTED_ITEM_POSITION, -1);
            if(mBean!=null){
                // A true flag means the bean already holds a selection. Each subscript is an index
                // into phoneno: subscripts [0,2] with numbers [a,b,c] preselect a and c. An empty
                // subscript list preselects every number.
                if(mBean.getFlag()){
                    ArrayList<Integer> subArrList = mBean.getSubscript();
                    int size = mBean.getSubscript().size();
                    if(size>0){
                        ArrayList<String> pohoneList = mBean.getPhoneno();
                        for (int index:subArrList){
                            resultList.add(pohoneList.get(index));
                        }
                    }else{
                        if(mBean.getPhoneno()!=null){
                            resultList.addAll(mBean.getPhoneno());
                        }
                    }
                }
                // The list always shows all of the bean's numbers, whatever its flag says.
                if(mBean.getPhoneno()!=null){
                    mList.addAll(mBean.getPhoneno());
                }
            }
        }else{
            ArrayList<String> datas =  getIntent().getStringArrayListExtra(EXTRA_DATA);
            if(datas !=null){
                mList.addAll(datas);
            }
            if(getIntent().hasExtra(EXTRA_DEFAULT_SELECTED_LIST)){
                ArrayList<String> selects=getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
                if(selects != null){
                    resultList.addAll(selects);
                }

            }
        }
        // init runs only after mList and resultList are filled, because the adapter wraps mList
        // and convert reads resultList.
        init(title);
    }

    private void init(String  title){
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(title);
        findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                if(mForm){
                    ArrayList<Integer> arrayList =new ArrayList<>();
                    for(String string:resultList){
                        // indexOf returns the first match, so a number that appears twice always
                        // maps to its first index, and a value missing from the list is dropped.
                        // Order follows resultList: selection [c,a] with list [a,b,c] gives [2,0].
                        int index = mList.indexOf(string);
                        if(index!=-1){
                            arrayList.add(index);
                        }
                    }
                    // The flag is only ever set to true here, so an empty selection leaves the
                    // bean's flag as it was.
                    if(arrayList.size()>0){
                        mBean.setFlag(true);
                    }
                    data.putExtra(EXTRA_SELECTED_ITEM_POSITION, mSelcetPostion);
                    data.putExtra(EXTRA_POSTION, mPostion);
                    data.putExtra(EXTRA_DATA, mBean);
                    data.putExtra(EXTRA_RESULT, arrayList);
                }else{
                    data.putExtra(EXTRA_RESULT, resultList);
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Every row's icon depends on whether resultList contains its text, so every change to
        // resultList must be followed by notifyDataSetChanged to redraw the rows.
        mAdapter =new CommonAdapter<String>(mContext, mList, R.layout.item_info_choose) {
            @Override
            public void convert(ViewHolder holder, String s) {
                holder.setTextView(R.id.content_tv, s);
                if(resultList.contains(s)){
                    holder.setImageView(R.id.status_iv,R.mipmap.mis_btn_selected);
                }else{
                    holder.setImageView(R.id.status_iv,R.mipmap.mis_btn_unselected);
                }
            }
        };
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String value = mList.get(position);
        // Single mode replaces the selection, so tapping the selected item again keeps it selected
        // rather than clearing it.
        if(mMode == MODE_SINGLE){
            resultList.clear();
            resultList.add(value);
        }else{
            if(resultList.contains(value)){
                resultList.remove(value);
            }else{
                // The remove branch is checked before the limit, so deselecting always works. With
                // a limit of 2 and two items already chosen, a third tap shows a toast and adds
                // nothing.
                if(mMaxChoose>0){
                    if(resultList.size()<mMaxChoose){
                        resultList.add(value);
                    }else{
                        ToastUtils.show(mContext,R.string.can_not_be_added, Toast.LENGTH_SHORT);
                    }
                }else{
                    resultList.add(value);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private class ResultItem{
        public int position;
        public String value;
    }
}
