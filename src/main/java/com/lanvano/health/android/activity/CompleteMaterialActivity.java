/*
 * A three-step profile-completion screen that keeps `curStep` in the range 1 to 3 and shows one
 * step layout at a time. The next button calls `checkCurStepCompleted` and, if it passes, moves
 * forward through `shangeStepView`; the back key and the title-bar back click step backward.
 * Tapping the head image opens `PhotoPicker` with request code 1. The result goes through Luban
 * and then `uploadFile`, which stores the returned url in `headUrl`. On the last step,
 * `updateUserInfo` sends every field plus `headUrl`, copies the values into `UserBean` on success
 * and closes the screen.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.bumptech.glide.Glide;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.PhotoPicker;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.utils.luban.Luban;
import com.lanvano.health.android.utils.luban.OnCompressListener;
import com.lanvano.health.android.view.BaseScaleView;
import com.lanvano.health.android.view.ChoiceDateDailog;
import com.lanvano.health.android.view.HorizontalScaleScrollView;
import com.lanvofen.commcenter.utils.downloadutil.PathUtil;
import com.lanvofen.ifit.android.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善资料
 */
public class CompleteMaterialActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Step containers; `shangeStepView` makes exactly one of the three visible for steps 1 to 3.
     */
    private View step1_layout;
    private View step2_layout;
    private View step3_layout;
    private Button next_btn;
    /**
     * Current step, starting at 1; raised by the next button, lowered by the back key and the
     * title back click, and reassigned inside `shangeStepView`.
     */
    private int curStep = 1;
    private EditText nick_name_et;
    private TextView birthday_tv;
    private RadioGroup sex_radio_group;
    private TextView height_tv;
    private TextView weight_tv;
    private HorizontalScaleScrollView selected_height_view;
    private HorizontalScaleScrollView selected_weight_view;
    /**
     * Path of the most recent file produced by Luban; it is handed to `PathUtil.deleteFile` before
     * a new pick is processed, so earlier results are not kept.
     */
    private String mLocImagePath;
    private ImageView ivHead;
    /**
     * Url returned by a successful upload; it is sent as `photoId` only when non-empty and is
     * copied into `UserBean.photoUrl` after a successful update.
     */
    private String headUrl;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_material);

        step1_layout = findViewById(R.id.step1_layout);
        step2_layout = findViewById(R.id.step2_layout);
        step3_layout = findViewById(R.id.step3_layout);
        next_btn = (Button) findViewById(R.id.next_btn);
        // Called before the remaining views are looked up, which works because it only touches the
        // step layouts and `next_btn`, and those are already found.
        shangeStepView(curStep);

        nick_name_et = (EditText) findViewById(R.id.nick_name_et);
        birthday_tv = (TextView) findViewById(R.id.birthday_tv);
        sex_radio_group = (RadioGroup) findViewById(R.id.sex_radio_group);
        height_tv = (TextView) findViewById(R.id.height_tv);
        weight_tv = (TextView) findViewById(R.id.weight_tv);

        selected_height_view = (HorizontalScaleScrollView) findViewById(R.id.selected_height_view);
        selected_weight_view = (HorizontalScaleScrollView) findViewById(R.id.selected_weight_view);

        // Each scroll writes the integer scale into the matching text view, and `updateUserInfo`
        // later reads the value from there; for example, scrolling to 170 leaves `height_tv`
        // showing "170".
        selected_height_view.setOnScrollListener(new BaseScaleView.OnScrollListener() {
            @Override public void onScaleScroll(int scale) {
                height_tv.setText(String.format("%d", scale));
            }
        });

        selected_weight_view.setOnScrollListener(new BaseScaleView.OnScrollListener() {
            @Override public void onScaleScroll(int scale) {
                weight_tv.setText(String.format("%d", scale));
            }
        });

        next_btn.setOnClickListener(this);

        // 默认男
        sex_radio_group.check(R.id.sex_male_btn);

        // 生日控件
        birthday_tv.setOnClickListener(this);

        // 头像控件
        ivHead = (ImageView) findViewById(R.id.user_head_iv);
        ivHead.setOnClickListener(this);
    }

    /**
     * Rebuilds the title with the step number formatted into the `complete_material` string, so
     * step 2 puts "2" into it. The title's back click only goes back while `curStep` is above 1,
     * so the step never drops below 1.
     */
    private void shangeStepView(int step) {
        initTitleBar(getString(R.string.complete_material, String.format("%d", step)), new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (curStep > 1) {
                    shangeStepView(--curStep);
                }
            }
        });

        // Step 1 passes true to `hideOrShowBackbtn` and later steps pass false.
        if (step > 1) {
            hideOrShowBackbtn(false);
        } else {
            hideOrShowBackbtn(true);
        }

        // Callers have already applied ++ or -- to `curStep`, so this assignment only confirms the
        // same value; a step outside 1 to 3 falls through the switch and changes no views.
        curStep = step;
        switch (curStep) {
            case 1:
                step1_layout.setVisibility(View.VISIBLE);
                step2_layout.setVisibility(View.GONE);
                step3_layout.setVisibility(View.GONE);
                next_btn.setText(R.string.next);
                break;
            case 2:
                step1_layout.setVisibility(View.GONE);
                step2_layout.setVisibility(View.VISIBLE);
                step3_layout.setVisibility(View.GONE);
                next_btn.setText(R.string.next);
                break;
            case 3:
                step1_layout.setVisibility(View.GONE);
                step2_layout.setVisibility(View.GONE);
                step3_layout.setVisibility(View.VISIBLE);
                next_btn.setText(R.string.finish);
                break;
        }
    }

    /**
     * Returns true only when step 1 has a non-empty nickname or step 2 has a non-empty birthday,
     * and then `onClick` advances. Step 3 submits the profile and returns false, so `curStep`
     * never goes past 3 through the next button.
     */
    private boolean checkCurStepCompleted() {
        switch (curStep) {
            case 1:
                String nickName = nick_name_et.getText().toString();
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtils.showShort(getApplicationContext(), R.string.entry_nickname);
                    return false;
                }
                break;
            case 2:
                String birthday = birthday_tv.getText().toString();
                if (TextUtils.isEmpty(birthday)) {
                    ToastUtils.showShort(getApplicationContext(), R.string.hint_birthday);
                    return false;
                }
                break;
            case 3:
                updateUserInfo();
                return false;
        }
        return true;
    }

    /**
     * The dialog writes the chosen date as year-month-day; for example, "1990", "05", "03" becomes
     * "1990-05-03". Until a date is chosen, `birthday_tv` stays empty and step 2 cannot pass its
     * check.
     */
    private void showChoiceDateDailog() {
        new ChoiceDateDailog(this, R.string.birthday) {
            @Override
            protected void onChoiceDuration(String year, String month, String day) {
                birthday_tv.setText(String.format("%s-%s-%s", year, month, day));
            }
        }.show();
    }

    /**
     * Returns true for the back key without calling super, so the key only moves back a step while
     * above step 1 and does nothing on step 1.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (curStep > 1) {
                shangeStepView(--curStep);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_btn:
                if (checkCurStepCompleted()) {
                    shangeStepView(++curStep);
                }
                break;
            case R.id.birthday_tv:
                showChoiceDateDailog();
                break;

            case R.id.user_head_iv:
                // Request code 1 is the value that `onActivityResult` checks for; the picker is
                // set to single selection.
                PhotoPicker.create().showCamera(true).single().start(this, 1);
                break;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            // Selected paths arrive in the "select_result" extra, and only the first entry is
            // used.
            final ArrayList<String> images = data.getStringArrayListExtra("select_result");
            if (images != null && !images.isEmpty()) {
                PathUtil.deleteFile(mLocImagePath);
                String imagePath = images.get(0);
                // 上传到服务器
                DialogUtil.showProgress(this, R.string.loading);
                // The preview is loaded from the original path right away, before processing or
                // upload finishes.
                Glide.with(mContext).load(imagePath).into(ivHead);
                Luban.get(this).load(imagePath).setCompressListener(new OnCompressListener() {
                    @Override public void onSuccess(File file) {
                        String localTmpPath = file.getAbsolutePath();
                        DebugLogger.d(TAG, "Luban_onSuccess");
                        // The result path is kept so the next pick can delete this file first.
                        mLocImagePath = localTmpPath;
                        uploadFile(mLocImagePath);
                    }

                    @Override public void onStart() {
                        DebugLogger.d(TAG, "Luban_onStart");
                    }

                    @Override public void onError(Throwable e) {
                        DebugLogger.d(TAG, "Luban_onError");
                        DialogUtil.closeProgress();
                    }
                }).launch();
            }
        }
    }

    /**
     * Uploads the file under "p_appPic" with the current user id. A String response is parsed as
     * JSON, and only a retCode of "0" stores its "url" in `headUrl`. On failure, a non-zero
     * retCode or bad JSON, `headUrl` keeps its earlier value, so a later submit sends that value
     * or no `photoId`.
     */
    private void uploadFile(String locPath) {
        NetWorkManager.getInstance().upload("p_appPic", locPath, UserBean.getInstance().userid, new RequestCallback() {
            @Override public void onFail(ServerError serverError) {
                DialogUtil.closeProgress();
                ToastUtils.showLong(mContext, R.string.send_fail);
            }

            @Override public void onSuccess(Object object) {
                DialogUtil.closeProgress();
                if (object instanceof String) {
                    String data = (String) object;
                    try {
                        JSONObject jo = new JSONObject(data);
                        String retCode = jo.optString("retCode");
                        if (!"0".equals(retCode)) {
                            ToastUtils.showLong(mContext, R.string.send_fail);
                            DialogUtil.closeProgress();
                            return;
                        }
                        String url = jo.optString("url");
                        headUrl = url;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.closeProgress();
                    }
                }
            }
        });
    }

    /**
     * Reads every field as it is now, posts them and, when retCode is "0", copies the same values
     * into `UserBean` and finishes; otherwise it shows the server's "message" text.
     */
    private void updateUserInfo() {
        String nickName = nick_name_et.getText().toString();
        String birthday = birthday_tv.getText().toString();
        // The male button maps to sex 1 and any other checked id maps to 0; the number is then
        // sent as a string such as "1".
        final int sex = sex_radio_group.getCheckedRadioButtonId() == R.id.sex_male_btn ? 1 : 0;
        final String height = height_tv.getText().toString();
        final String weight = weight_tv.getText().toString();

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", UserBean.getInstance().userid);
        params.put("nickName", nickName);
        if (!TextUtils.isEmpty(headUrl)) {
            params.put("photoId", headUrl);
        }
        params.put("sex", String.format("%d", sex));
        params.put("birthday", birthday);
        params.put("weight", weight);
        params.put("height", height);
        NetWorkManager.getInstance().update(params, new RequestCallback() {
            @Override public void onFail(ServerError serverError) {}

            @Override public void onSuccess(Object object) {
                DialogUtil.closeProgress();
                if (object != null) {
                    JSONObject jo;
                    try {
                        jo = new JSONObject((String) object);
                        String retCode = jo.optString("retCode");
                        String message = jo.optString("message");
                        if ("0".equals(retCode)) {
                            UserBean.getInstance().birthday = birthday;
                            UserBean.getInstance().weight = weight;
                            UserBean.getInstance().height = height;
                            UserBean.getInstance().sex = String.valueOf(sex);
                            UserBean.getInstance().userName = nickName;
                            UserBean.getInstance().photoUrl = headUrl;
                            finish();
                        } else {
                            ToastUtils.showLong(mContext, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
