/*
 * Collects a feedback text plus up to MAX_SIZE picked images, uploads the images one at a time,
 * then posts the text and the joined image urls to the feedback service. The grid shows mList,
 * whose placeholder entry (localPath "-2") opens the photo picker, and each picker result rebuilds
 * mList. Pressing submit posts TYPE_UPLOAD to mHandler, which finds the next image without a url
 * and calls uploadFile. A successful upload stores the url and posts TYPE_UPLOAD again, until no
 * image is left and TYPE_UPLOAD_COMPLIRE joins the urls and calls submit. A failed upload posts
 * nothing, so the chain stops there and no feedback is sent.
 */
package com.lanvano.health.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.PlazaDynamicImageAdapter;
import com.lanvano.health.android.entity.DynamicImageBean;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.PhotoPicker;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.ifit.android.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code checked in onActivityResult so that only the picker's result rebuilds the grid.
     */
    private static final int REQUEST_IMAGE = 10;
    private static final int TYPE_UPLOAD = 1;
    private static final int TYPE_UPLOAD_COMPLIRE = 2;
    /**
     * Used both as the picker's selection limit and as the count at which the placeholder tile is
     * dropped from the grid.
     */
    public static final int MAX_SIZE = 3;//最大发送的图片数
    private GridView mGridView;//图片列表
    private EditText etContent;
    /**
     * Grid contents: picked images first, then the placeholder tile while fewer than MAX_SIZE are
     * picked. The adapter holds this same list, so every change is followed by
     * notifyDataSetChanged.
     */
    private List<DynamicImageBean> mList = new ArrayList<DynamicImageBean>();
    private PlazaDynamicImageAdapter mAdapter;
    /**
     * Paths last returned by the picker. It stays null until the first pick, and it is passed back
     * as origin so the picker opens with those images already selected.
     */
    private ArrayList<String> mSelectPath;
    private Button button;//提交按钮

    /**
     * Drives a sequential upload loop. Each successful upload callback posts TYPE_UPLOAD again, so
     * the loop advances one image per round trip. TYPE_UPLOAD_COMPLIRE is reached only when no image is
     * left without a url.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TYPE_UPLOAD://上传图片
                    DynamicImageBean upbean = null;
                    for (DynamicImageBean bean : mList) {
                        // Skips images that already have a url and skips the placeholder, so each
                        // pass takes the first image in list order that still needs uploading.
                        if (TextUtils.isEmpty(bean.url) && !"-2".equals(bean.localPath)) {
                            upbean = bean;
                            break;
                        }
                    }
                    if (upbean == null) {
                        // Reached once every image has a url, or at once when nothing was picked,
                        // so feedback without pictures goes straight to submission.
                        mHandler.sendEmptyMessage(TYPE_UPLOAD_COMPLIRE);//提交反馈
                    } else {
                        uploadFile("p_appPic", upbean);
                    }
                    break;
                case TYPE_UPLOAD_COMPLIRE://提交
                    // Joins the urls with commas. For urls a and b, the loop builds "a,b," and the
                    // last comma is removed below, giving "a,b".
                    StringBuilder sb = new StringBuilder();
                    for (DynamicImageBean bean : mList) {
                        //过滤掉没有上传地址的图片
                        if (!TextUtils.isEmpty(bean.url)) {
                            sb.append(bean.url);
                            sb.append(",");
                        }
                    }
                    // The trailing comma is removed only when something was appended. With no urls
                    // the string stays empty and submit leaves out picUrl.
                    if (!TextUtils.isEmpty(sb.toString())) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    submit(sb.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initTitleBar(R.string.feedback);
        initView();
        initData();
    }


    private void initView() {
        button = (Button) findViewById(R.id.sumbit_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBroad(etContent);
                // The message is queued, so handleMessage runs after this click returns and the
                // progress dialog is already showing when the first upload starts.
                mHandler.sendEmptyMessage(TYPE_UPLOAD);
                DialogUtil.showProgress(FeedBackActivity.this, R.string.sending);
            }
        });
        etContent = (EditText) findViewById(R.id.more_yjfk_content);
        mGridView = (GridView) findViewById(R.id.feed_back_gridview);
        mGridView.setOnItemClickListener(this);
        mAdapter = new PlazaDynamicImageAdapter(this, mList);
        mGridView.setAdapter(mAdapter);
        // When the field starts empty the button starts disabled. When it holds text, the cursor
        // is moved to the end of that text.
        if (!TextUtils.isEmpty(etContent.getText().toString())) {
            etContent.setSelection(etContent.getText().toString().length());
        } else {
            button.setEnabled(false);
        }
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                //如果输入不为空，提交按钮可用
                if (charSequence != null && charSequence.length() > 0) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void initData() {
        // Starts with only the placeholder tile, so the grid shows just the add button.
        mList.clear();
        mList.add(getCamera());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获得固定的最后一个加号图片
     *
     * @return 加号图片
     */
    private DynamicImageBean getCamera() {
        DynamicImageBean bean = new DynamicImageBean();
        // Marker value that the handler, onItemClick and onActivityResult all check to tell the
        // add tile apart from real images.
        bean.localPath = "-2";
        return bean;
    }

    private void hideSoftKeyBroad(EditText et) {
        ContextUtil.hideSoftKeyBroad(this,etContent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DynamicImageBean bean = mList.get(position);
        // Only the placeholder tile opens the picker. Taps on image tiles do nothing here.
        if ("-2".equals(bean.localPath)) {//点击最后一个加号图片
            // Rebuilds the previous selection from the grid, leaving out the placeholder, so the
            // picker pre-selects exactly the images now shown.
            if (mSelectPath != null) {//与当前列表中的图片同步
                mSelectPath.clear();
                for (DynamicImageBean b : mList) {
                    if (!"-2".equals(b.localPath)) {
                        mSelectPath.add(b.localPath);
                    }
                }
            }
            // 启动相册选择图片
            PhotoPicker.create()
                    .showCamera(true)
                    .count(MAX_SIZE)
                    .multi()
                    .origin(mSelectPath)
                    .start(this, REQUEST_IMAGE);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // The picker returns its chosen paths under the extra key "select_result".
            mSelectPath = data.getStringArrayListExtra("select_result");
            mList.clear();
            // The placeholder stays only while there is room for more: two picked paths keep it,
            // three remove it.
            if (mSelectPath == null || mSelectPath.size() < MAX_SIZE) {
                mList.add(getCamera());
            }
            for (String path : mSelectPath) {
                // Each path is inserted at index 0, ahead of the placeholder, which reverses the
                // picker's order. For example, [a, b] becomes [b, a, placeholder].
                DynamicImageBean bean = new DynamicImageBean();
                bean.localPath = path;
                bean.type = "p_appPic";
                //插到加号图片之前
                mList.add(0, bean);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private void uploadFile(String type, final DynamicImageBean bean) {
        // Uploads one local file for the current user. The callback either continues the chain or
        // ends it.
        NetWorkManager.getInstance().upload(type, bean.localPath, UserBean.getInstance().userid, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                DialogUtil.closeProgress();
                if (o instanceof String) {
                    String data = (String) o;
                    try {
                        JSONObject jo = new JSONObject(data);
                        String retCode = jo.optString("retCode");
                        // A retCode other than "0" returns without posting TYPE_UPLOAD, so the
                        // remaining images are not uploaded and no feedback is submitted.
                        if (!"0".equals(retCode)) {//有一张图片上传失败，停止提交
                            ToastUtils.showLong(mContext, R.string.send_fail);
                            DialogUtil.closeProgress();
                            return;
                        }
                        String url = jo.optString("url");
                        // Once bean has a url, the next TYPE_UPLOAD scan passes over it and moves
                        // on to the next image.
                        bean.url = url;
                        bean.state = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showLong(mContext, R.string.send_fail);
                        return;
                    }
                }
                // Moves the loop to the next image, or on to submission if none are left.
                mHandler.sendEmptyMessage(TYPE_UPLOAD);
            }

            @Override
            public void onFail(ServerError serverError) {
                // A network failure also ends the chain, because nothing is posted to the handler.
                ToastUtils.showLong(mContext, R.string.send_fail);
                DialogUtil.closeProgress();
            }
        });
    }

    //提交
    public void submit(String urls) {
        String content = etContent.getText().toString();
        // Checks the content again, because submit is reached through the handler and not only
        // from the enabled button.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showLong(mContext, R.string.empty_suggest_content);
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", UserBean.getInstance().userid);//创建者id
        params.put("nickName", UserBean.getInstance().userName);//创建者昵称
        params.put("deviceType", "2");
        params.put("mobile", UserBean.getInstance().mobileNo);//电话号码
        params.put("remark", content); //备注
        params.put("isCallback ", "2");
        // picUrl is sent only when at least one image was uploaded.
        if (!TextUtils.isEmpty(urls)) {
            params.put("picUrl", urls);//图片路径
        }
        params.put("packname", getPackageName());  //包名
        NetWorkManager.getInstance().saveUserFeedBack(params, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o != null) {
                    try {
                        JSONObject jo = new JSONObject((String) o);
                        String retCode = jo.optString("retCode");
                        String message = jo.optString("message");
                        // retCode "0" means success. Otherwise the server's message text is shown
                        // as it is.
                        if ("0".equals(retCode)) {
                            ToastUtils.showLong(mContext, R.string.send_success);
                        } else {
                            ToastUtils.showLong(mContext, message);//显示后端返回的错误信息
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError error) {
                ToastUtils.showLong(mContext, R.string.send_fail);
            }
        });
        // The dialog is closed and the activity finishes as soon as the request is queued, without
        // waiting for the callback. The result toasts are shown through mContext.
        DialogUtil.closeProgress();
        finish();
    }


}
