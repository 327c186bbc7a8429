/*
 * Shows a paged grid of watch dials fetched from the server and marks each one as installed,
 * current or upgradable on the bracelet. A tapped dial is downloaded and handed to OtaActivity.
 * onCreate sets up a three-column grid, the adapter and an endless-scroll listener, then requests
 * page 1. Each later page comes from the scroll listener through dropDown, getParams and initData.
 * Every successful response updates mPage and appends to mList after refreshState has compared the
 * new dials with mLocalWatchInfo. When setLocalWatchInfo delivers the watch's dials later, all of
 * mList is re-marked and redrawn.
 */
package com.lanvano.health.android.dial;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.lanvofen.blecorelib.bean.LocalWatchInfo;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.activity.OtaActivity;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.commcenter.utils.downloadutil.DownladManager;
import com.lanvofen.ifit.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DialActivity extends BaseActivity implements MyItemClickListener {
    private static int ACTIVITY_FORRESULT_CODE = 90;
    protected String TAG = getClass().getSimpleName();
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.loading_tv)
    TextView mLoadingTextView;

    /**
     * The same list object is held by DialAdapter, so every change here must be followed by a
     * notify call before the grid redraws.
     */
    protected ArrayList<DialBean> mList = new ArrayList<>();
    private final String KEY_CUR_PAGE = "curPage" ;
    /**
     * Serves both as the default pageSize request parameter and as the least item count the scroll
     * listener needs before it asks for more.
     */
    private final int PAGE_SIZE = 20 ;

    protected DialAdapter mDialPlateAdapter;
    protected LocalWatchInfo mLocalWatchInfo;
    /**
     * Holds the paging info from the latest successful response; it stays null until one arrives,
     * and until then the scroll listener loads no further pages.
     */
    private PageBean mPage;

    public static final String SOFT_VERSION_KEY = "soft_version_key" ;

    /**
     * GridView Item分隔线
     */
    private DividerGridItemDecoration mDividerGridItemDecoration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial);
        initTitleBar(R.string.dial_list);

        ButterKnife.bind(this);

        // 设置 layoutManager 为3列布局
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // 添加 item装饰物
        mDividerGridItemDecoration = new DividerGridItemDecoration(this);
        mRecyclerView.addItemDecoration(mDividerGridItemDecoration);

        // item点击事件
        mDialPlateAdapter = new DialAdapter(this,this,mList);
        mRecyclerView.setAdapter(mDialPlateAdapter);

        mRecyclerView.addOnScrollListener(new EndLessOnScrollListener(PAGE_SIZE,gridLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                //加载更多
                if(mPage!=null && currentPage <= mPage.totalPage  ){
                    mLoadingTextView.setVisibility(View.VISIBLE);
                    dropDown(currentPage);
                }

            }
        });

        HashMap<String, String> params = getParams(1);
        initData(params);
    }

    /**
     * Re-marks every loaded dial against the current watch info, then posts the redraw through
     * runOnUiThread so it runs on the main thread, whichever thread calls this.
     */
    public void responseLocWatchInfo(){
        refreshState(mList);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialPlateAdapter.notifyDataSetChanged();
            }
        });
    }

    public void setLocalWatchInfo(LocalWatchInfo watchInfo){
        mLocalWatchInfo = watchInfo;
        responseLocWatchInfo();
    }

    public void dropDown(int curpage){
        HashMap<String, String> params = getParams(curpage);
        initData(params);
    }

    public void notifyData(List<DialBean> datas){
            addDatas(datas);
    }

    public HashMap<String, String> getParams(int curpage){
        return getParams(curpage,null);
    }

    /**
     * get params
     * @param curpage current page
     * @param dialplateid dialplate id
     * */
    public HashMap<String,String> getParams(int curpage, String dialplateid){
        HashMap<String, String> params = new HashMap<>();
        params.put("code" , "0xAD");
        params.put(KEY_CUR_PAGE , String.valueOf(curpage));
        // pageSize stays PAGE_SIZE unless dialplateid lists more comma-separated ids than that.
        // For example, "3,7,9" still asks for 20, while 25 ids ask for 25 so one page can hold
        // them all; a single id with no comma keeps 20.
        int pagesize = PAGE_SIZE ;
        if(!TextUtils.isEmpty(dialplateid)){
            params.put("dialplateid",dialplateid);
            String spitChar = "," ;
            if(dialplateid.contains(spitChar)){
                String[]array = dialplateid.split(spitChar);
                pagesize = array.length > PAGE_SIZE?  array.length : PAGE_SIZE ;
            }
        }
        params.put("pageSize",String.valueOf(pagesize));
        return params ;
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            case R.id.dial_plate_circleimageview:
            case R.id.dial_plate_name:
                // Taps are ignored while the bracelet is not connected, so no progress dialog or
                // download starts.
                if (!BraceletManager.getManager().isConnected()) {
                    return;
                }

                DialBean bean = mList.get(position);
                DialogUtil.showProgress(this,R.string.dial_downloading);
                DownladManager downladManager = DownladManager.getInstance(this);
                // The progress dialog stays up until one of the callbacks below closes it.
                downladManager.downloadFile(bean.fileurl, new DownladManager.FileCacheManagerDownLoadListener() {
                    @Override
                    public void onDonwLoading(int i) {

                    }

                    @Override
                    public void onDownLoadSucceed(String s) {
                        Log.d(TAG, "onDownLoadSucceed: " + s);
                        // The local path of the downloaded file is passed to OtaActivity, and the
                        // progress dialog is closed after that hand-off.
                        OtaActivity.openAction(s,198);
                        DialogUtil.closeProgress();
                    }

                    @Override
                    public void onDownLoadFailure() {
                        downloadFailure();
                    }
                });

                break;
            default:break;
        }
    }

    /**
     * The toast and the dialog close are posted through runOnUiThread so they run on the main
     * thread, whichever thread reports the failure.
     */
    private void downloadFailure(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(mContext,R.string.download_fails);
                DialogUtil.closeProgress();
            }
        });
    }

    /**
     * 请求表盘列表，第一页时先清空已有数据
     * @param params 请求参数
     */
    public void initData(HashMap<String, String> params) {
        if(params == null){
            return ;
        }
        // Page 1 replaces the list instead of appending to it, so a fresh first request never
        // duplicates items; later pages only append.
        if("1".equals(params.get(KEY_CUR_PAGE))){
            mList.clear();
        }
        NetWorkManager.getInstance().queryDilList(params, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                mLoadingTextView.setVisibility(View.GONE);
                // 成功操作
                try {
                    JSONObject jo = new JSONObject((String) obj);
                    // A missing retCode reads as -1, so only an explicit 0 counts as success; any
                    // other value leaves the list untouched.
                    int retCode = jo.optInt("retCode", -1); // 必选
                    if (retCode == 0) {
                        String data = jo.optString("data");
                        // mPage is updated before the data checks, so the paging limit is
                        // refreshed even when a page brings no dials.
                        mPage = new Gson().fromJson(jo.optString("page"), PageBean.class);
                        if (TextUtils.isEmpty(data)) {
                            return;
                        }
                        Log.d(TAG, "data:" + data);
                        List<DialBean> list = new Gson().fromJson(data, new TypeToken<List<DialBean>>() {
                        }.getType());

                        // An empty or null list adds nothing and triggers no redraw.
                        if (list == null || list.isEmpty()) {
                            return;
                        }

                        // 刷新表盘安装、升级状态
                        refreshState(list);

                        Log.d(TAG, "onSuccess: " + list.toString());

                        notifyData(list);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ServerError serverError) {
                mLoadingTextView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Every item is first reset to DEFAULT and not current, so dials no longer on the watch lose
     * their earlier marks; without watch info everything stays DEFAULT.
     */
    protected void refreshState(List<DialBean> list){
        for (DialBean item : list) {
            item.state = DialBean.DEFAULT ;
            item.isCur = false ;
        }

        if(mLocalWatchInfo!=null) {
            for (DialBean item : list) {
                for (LocalWatchInfo.WatchInfo loc : mLocalWatchInfo.getWatchList()) {
                    // dialplateid is a string on the bean, so it is converted with
                    // ContextUtil.toInt before it is compared with the watch's numeric id.
                    int dialplateid = ContextUtil.toInt(item.dialplateid);
                    if (loc.mWatchId == dialplateid) {
                        item.state = DialBean.INSTALLED;
                        if (mLocalWatchInfo.mCurrentWatchId == dialplateid) {
                            item.isCur = true;
                        } else {
                            item.isCur = false;
                        }
                        // An installed dial becomes UPGRADE only when the server version exceeds
                        // the watch's by more than TimeUnit.DAYS.toMillis(1), which is 86,400,000.
                        // A difference of 86,400,001 gives UPGRADE, while exactly 86,400,000 stays
                        // INSTALLED.
                        if (item.version - loc.mWatchVersionCode > TimeUnit.DAYS.toMillis(1)) {
                            item.state = DialBean.UPGRADE;
                        }
                        // Stops at the first matching watch entry, so each dial takes its state
                        // from one entry only.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Appends to the shared list and redraws the whole grid.
     */
    public void addDatas(List<DialBean> list){
        mList.addAll(list);
        mDialPlateAdapter.notifyDataSetChanged();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        BraceletManager.getManager().removeCallback("onReadWatchInfoREceiver",this);
    }
}
