/*
 * Lets the user connect or disconnect a Strava account. onResume asks the server for the bind
 * status, stores its "data" string in state and labels the button to match. A tap unbinds when
 * state is "1" and opens the binding page in WebViewActivity when it is "0". Until a status reply
 * arrives, state is null and taps do nothing.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.ifit.android.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步到Strava
 */
public class SyncStravaActivity extends BaseActivity {

    private Button btnConn;
    /**
     * "1" means bound and "0" means not bound; the field is null before the first successful
     * status reply.
     */
    private String state;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_strava);
        setStatusBarHeight();
        ((TextView)findViewById(R.id.title_tv)).setText(R.string.sync_to_strava);
        btnConn = findViewById(R.id.conn_btn);
        btnConn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("1".equals(state)){
                    unBandStrava();
                }else if("0".equals(state)){
                    bandStrava();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so coming back from the binding web page picks up the new
        // status.
        updateStavaStatus();
    }

    /**
     * 更新Strava绑定状态
     */
    private void updateStavaStatus(){
        NetWorkManager.getInstance().checkBandStavaStatus(UserBean.getInstance().userid, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                // A reply that is not a string, or whose retCode is not 0, leaves state and the
                // button unchanged; JSON errors are printed.
                if(o!=null && o instanceof String) {
                    try {
                        JSONObject jo = new JSONObject((String)o);
                        int retCode = jo.getInt("retCode");
                        if(retCode == 0){
                            // optString gives an empty string when "data" is missing, which
                            // matches neither branch and leaves the button text as it was.
                            state = jo.optString("data");
                            if("1".equals(state)){
                                btnConn.setText(R.string.disconnect);
                            }else if("0".equals(state)){
                                btnConn.setText(R.string.connect);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The success toast is shown only for result code 100; other codes are ignored.
        if(resultCode == 100){
            ToastUtils.showShort(getApplicationContext(),R.string.bind_succ);
        }
    }

    /**
     * 绑定Strava
     */
    private void bandStrava(){
        DialogUtil.closeProgress();
        // The bind URL is built from the current user id and passed to WebViewActivity along with
        // the title.
        String url = NetWorkManager.getInstance().bandStava(UserBean.getInstance().userid);
        Intent intent = new Intent(this,WebViewActivity.class);
        intent.putExtra("title",getString(R.string.sync_to_strava));
        intent.putExtra("url",url);
        startActivity(intent);
    }

    /**
     * 解绑
     */
    private void unBandStrava(){
        // The progress dialog stays up until either callback closes it.
        DialogUtil.showProgress(this,R.string.loading);
        NetWorkManager.getInstance().unBandStavaStatus(UserBean.getInstance().userid, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                DialogUtil.closeProgress();
                if(o!=null && o instanceof String) {
                    try {
                        JSONObject jo = new JSONObject((String)o);
                        int retCode = jo.getInt("retCode");
                        if(retCode == 0){
                            // On success, state is set locally to "0" without asking the server
                            // again, so the next tap starts binding.
                            state = "0";
                            btnConn.setText(R.string.connect);
                            ToastUtils.showSuccShort(getApplicationContext(),R.string.unbind_succ);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError serverError) {
                DialogUtil.closeProgress();
            }
        });
    }



}
