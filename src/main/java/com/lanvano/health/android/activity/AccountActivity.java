/*
 * Shows and edits the signed-in user's profile: avatar, nickname, birthday, sex, height, weight
 * and step length. Initial values come from the UserBean singleton, and every change is written
 * back through one path. Each edit comes from a dialog or the photo picker. It updates the
 * matching TextView, pushes the shown values to a connected bracelet via sendSyncBroad, and calls
 * saveUserInfo. saveUserInfo posts the single changed field to the server and, on retCode "0",
 * hands off to savePersionInfoSucc, which updates UserBean, persists it and notifies other
 * screens. The isGZ flag, read once in onCreate, decides whether height and weight are shown in
 * cm/kg or ft/lb, and values are converted back to cm/kg before saving or syncing.
 */
package com.lanvano.health.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.bean.Person;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.SexMode;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.bumptech.glide.Glide;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.PhotoPicker;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.utils.UserTempData;
import com.lanvano.health.android.utils.luban.Luban;
import com.lanvano.health.android.utils.luban.OnCompressListener;
import com.lanvano.health.android.view.ChoiceDateDailog;
import com.lanvano.health.android.view.CircleImageView;
import com.lanvano.health.android.view.MultiLayoutRadioGroup;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.commcenter.utils.downloadutil.PathUtil;
import com.lanvofen.ifit.android.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvSex, nickName, tvHeight, tvWeight, tvStepLen, tvBirthday;
    private CircleImageView userHead;
    private TextView tvHeightUnit, tvWeightUnit;

    /**
     * Holds the value picked or typed in a dialog; each dialog that reads it sets it first in its
     * own OK handler.
     */
    private String value;
    /**
     * These codes serve twice: as request codes for results handled in onActivityResult, and as
     * the field selector in saveUserInfo and savePersionInfoSucc, so their values must stay
     * distinct.
     */
    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_NAME = 2;
    private static final int REQUEST_BIRTHDAY = 3;
    private static final int REQUEST_SEX = 4;
    private static final int REQUEST_HEIGHT = 5;
    private static final int REQUEST_WEIGHT = 6;
    private static final int REQUEST_WALKUNIT = 7;

    /**
     * True when the stored switch is 0, which is also the default when the key is unset; then
     * height and weight are shown as stored cm and kg, otherwise converted to ft and lb.
     */
    private boolean isGZ;
    /**
     * Broadcast actions sent after a saved avatar or nickname change, so screens listening for
     * them can refresh.
     */
    public static final String ACTION_USER_AVATAR = "action_avatar_change";
    public static final String ACTION_USER_NICKNAME = "action_nickname_change";
    public static final String CONFIG_AVATAR = "avatar";

    /**
     * Path of the last compressed avatar file, deleted when a new picture is picked so compressed
     * copies do not pile up.
     */
    private String mLocImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        isGZ = Settings.bracelet().getInt("key_gy_zhi_switch", 0) == 0;

        initTitleBar(R.string.personal_details);
        initView();
        // initView must run first because setupView writes into the views it looks up.
        setupView();

    }

    private void initView() {
        userHead = (CircleImageView) findViewById(R.id.device_head_iv);
        nickName = (TextView) findViewById(R.id.tv_nick_name1);
        tvBirthday = (TextView) findViewById(R.id.tv_age);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvHeight = (TextView) findViewById(R.id.tv_height);
        tvWeight = (TextView) findViewById(R.id.tv_weight);
        tvStepLen = (TextView) findViewById(R.id.tv_steplen);
        tvHeightUnit = (TextView) findViewById(R.id.height_unit_tv);
        tvWeightUnit = (TextView) findViewById(R.id.weight_unit_tv);

        // Clicks on the avatar and on each row all route to onClick below.
        findViewById(R.id.device_head_iv).setOnClickListener(this);
        findViewById(R.id.nick_name_rl).setOnClickListener(this);
        findViewById(R.id.age_rl).setOnClickListener(this);
        findViewById(R.id.sex_rl).setOnClickListener(this);
        findViewById(R.id.height_rl).setOnClickListener(this);
        findViewById(R.id.weight_rl).setOnClickListener(this);
        findViewById(R.id.steplen_rl).setOnClickListener(this);
    }

    /**
     * Fills the views from UserBean. Sex "1" shows male, and any other value shows female. When
     * isGZ is false, stored cm and kg are converted for display and the unit labels switch to ft
     * and lb; the height and weight dialogs later search for that exact text.
     */
    private void setupView() {
        nickName.setText(UserBean.getInstance().userName);
        String date = UserBean.getInstance().birthday;
        if (!TextUtils.isEmpty(date)) {
            this.tvBirthday.setText(date);
        }
        // Falls back to the default avatar image when the load fails.
        Glide.with(mContext).load(UserBean.getInstance().photoUrl).error(R.mipmap.default_avatar)
                .into(userHead);
        tvSex.setText("1".equals(UserBean.getInstance().sex) ? R.string.male : R.string.female);
        if (isGZ) {
            tvHeight.setText(UserBean.getInstance().height);
            tvWeight.setText(UserBean.getInstance().weight);
        } else {
            tvHeight.setText(ContextUtil.cmToFT(ContextUtil.toInt(UserBean.getInstance().height)));
            tvHeightUnit.setText("ft");
            tvWeight.setText(ContextUtil.kgToLB(ContextUtil.toInt(UserBean.getInstance().weight)));
            tvWeightUnit.setText("lb");
        }
        tvStepLen.setText(UserBean.getInstance().stepLen);
    }

    @Override
    public void onClick(View v) {
        // Every edit, the avatar included, is blocked while offline, since each one ends in a
        // server update for a logged-in user.
        if (!ContextUtil.isNetworkAvailable(getApplication())) {
            ToastUtils.toastMessage(getApplication(), R.string.network_not_available, R.mipmap.ic_conn_fail);
            return;
        }
        switch (v.getId()) {
            case R.id.device_head_iv:
                // Single-picture picker with camera; its result returns to onActivityResult under
                // REQUEST_IMAGE.
                PhotoPicker.create().showCamera(true).single().start(this, REQUEST_IMAGE);
                break;
            case R.id.nick_name_rl:
                showNicknameDialog(nickName.getText().toString());
                break;
            case R.id.age_rl:
                showChoiceDateDailog();
                break;
            case R.id.sex_rl:
                showSexPicker();
                break;
            case R.id.height_rl:
                showHeightDialog();
                break;
            case R.id.weight_rl:
                showWeightDialog();
                break;
            case R.id.steplen_rl:
                showStepLenDialog();
                break;
        }
    }

    private void showNicknameDialog(String nickname) {
        View DialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_nickname, null);
        Button okBtn = (Button) DialogView.findViewById(R.id.dialog_ok_btn);
        Button cancelBtn = (Button) DialogView.findViewById(R.id.dialog_cancel_btn);
        TextView tv_title = (TextView) DialogView.findViewById(R.id.dialog_title);
        tv_title.setText(R.string.update_nick);
        final EditText etNick = (EditText) DialogView.findViewById(R.id.dialog_msg_ed);
        etNick.setText(nickname);

        final AlertDialog builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setView(DialogView).create();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                value = etNick.getText().toString();
                // An empty nickname is rejected with a toast and the dialog stays open.
                if (TextUtils.isEmpty(value)) {
                    ToastUtils.showLong(mContext, R.string.nick_isempty);
                    return;
                }
                // sendSyncBroad does not read the nickname, so the bracelet just gets the other
                // shown values again; the nickname TextView itself changes only in
                // savePersionInfoSucc once the save succeeds.
                sendSyncBroad();
                saveUserInfo(REQUEST_NAME, value);
                builder.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    private void showStepLenDialog() {
        View DialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_height_weight_view, null);
        Button okBtn = (Button) DialogView.findViewById(R.id.dialog_ok_btn);
        Button cancelBtn = (Button) DialogView.findViewById(R.id.dialog_cancel_btn);
        TextView dialogTitle = (TextView) DialogView.findViewById(R.id.dialog_title);
        dialogTitle.setText(getString(R.string.sport_stride));
        final LoopView loopView = (LoopView) DialogView.findViewById(R.id.loopView);

        final AlertDialog builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setView(DialogView).create();

        // Choices run from 30 to 200 in steps of 1, so list index = step length - 30; for example,
        // 75 sits at index 45.
        ArrayList<String> list = new ArrayList<>();
        for (int i = 30; i <= 200; i++) {
            list.add(String.valueOf(i));
        }
        loopView.setNotLoop();
        loopView.setItems(list);
        // If the shown text is not a number, for example when empty, parseInt throws and the
        // picker keeps its default position.
        try {
            loopView.setCurrentPosition(Integer.parseInt(tvStepLen.getText().toString()) - 30);
        } catch (Exception e) {
            e.printStackTrace();
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverses the index mapping: index 45 gives "75".
                value = String.valueOf(loopView.getSelectedItem() + 30);
                // The TextView is set before sendSyncBroad because that method builds the bracelet
                // data from the TextViews.
                tvStepLen.setText(value);
                sendSyncBroad();
                saveUserInfo(REQUEST_WALKUNIT, value);
                builder.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    //需要动态地切换公英制
    private void showWeightDialog() {
        View DialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_height_weight_view, null);
        Button okBtn = (Button) DialogView.findViewById(R.id.dialog_ok_btn);
        Button cancelBtn = (Button) DialogView.findViewById(R.id.dialog_cancel_btn);
        TextView dialogTitle = (TextView) DialogView.findViewById(R.id.dialog_title);
        dialogTitle.setText(String.format("%s(%s)", getString(R.string.weight), isGZ ? "kg" : "lb"));
        final LoopView loopView = (LoopView) DialogView.findViewById(R.id.loopView);

        final AlertDialog builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setView(DialogView).create();

        // One entry per kg from 30 to 200 (171 entries); in imperial mode each entry is that kg
        // value run through kgToLB, so index i still stands for 30 + i kg.
        final ArrayList<String> list = new ArrayList<>();
        for (int i = 30; i <= 200; i++) {
            if (isGZ) {
                list.add(String.valueOf(i));
            } else {
                list.add(ContextUtil.kgToLB(i));
            }
        }
        loopView.setNotLoop();
        // The value set here is overwritten by the OK handler, which reads the list entry, so only
        // the OK path decides what is saved.
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                value = String.valueOf(i + 30);
            }
        });
        loopView.setItems(list);
        try {
            // indexOf matches the displayed text exactly and gives -1 when no entry equals it, so
            // the current weight is found only if setupView formatted it the same way as the list.
            loopView.setCurrentPosition(list.indexOf(tvWeight.getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In imperial mode value is an lb string; the TextView shows it as is, while the
                // server receives it converted back to kg.
                value = (list.get(loopView.getSelectedItem()));
                tvWeight.setText(value);
                sendSyncBroad();
                saveUserInfo(REQUEST_WEIGHT, isGZ ? value : ContextUtil.lbToKG(ContextUtil.toFloat(value)));
                builder.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    //需要动态地切换公英制
    private void showHeightDialog() {
        View DialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_height_weight_view, null);
        Button okBtn = (Button) DialogView.findViewById(R.id.dialog_ok_btn);
        Button cancelBtn = (Button) DialogView.findViewById(R.id.dialog_cancel_btn);
        TextView dialogTitle = (TextView) DialogView.findViewById(R.id.dialog_title);
        dialogTitle.setText(String.format("%s(%s)", getString(R.string.height), isGZ ? "cm" : "ft"));
        final LoopView loopView = (LoopView) DialogView.findViewById(R.id.loopView);

        final AlertDialog builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setView(DialogView).create();

        // Heights from 100 to 240 cm (141 entries), converted with cmToFT in imperial mode; index
        // i stands for 100 + i cm.
        final ArrayList<String> list = new ArrayList<>();
        for (int i = 100; i <= 240; i++) {
            if (isGZ) {
                list.add(String.valueOf(i + ""));
            } else {
                list.add(ContextUtil.cmToFT(i));
            }
        }
        loopView.setNotLoop();
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                value = String.valueOf(i + 100);
            }
        });
        loopView.setItems(list);

        try {
            loopView.setCurrentPosition(list.indexOf(tvHeight.getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As with weight, the TextView keeps the shown unit, and the saved value is turned
                // back into cm with ftToCM when isGZ is false.
                value = (list.get(loopView.getSelectedItem()));
                tvHeight.setText(value);
                sendSyncBroad();
                saveUserInfo(REQUEST_HEIGHT, isGZ ? value : ContextUtil.ftToCM(ContextUtil.toFloat(value)));
                builder.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    private void showSexPicker() {
        View DialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_sex, null);
        final MultiLayoutRadioGroup radioGroup = (MultiLayoutRadioGroup) DialogView.findViewById(R.id.raido_group);
        // Preselects by comparing the shown text with the male string; any other text, including
        // an empty view, preselects the other button.
        if (getString(R.string.male).equals(tvSex.getText().toString())) {
            radioGroup.check(R.id.male_rb);
        } else {
            radioGroup.check(R.id.fowle_rb);
        }
        Button okBtn = (Button) DialogView.findViewById(R.id.dialog_ok_btn);
        Button cancelBtn = (Button) DialogView.findViewById(R.id.dialog_cancel_btn);

        final AlertDialog builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setView(DialogView).create();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sex is stored as "1" for male and "0" otherwise, the same coding setupView
                // reads.
                if (radioGroup.getCheckedRadioButtonId() == R.id.male_rb) {
                    tvSex.setText(R.string.male);
                    saveUserInfo(REQUEST_SEX, "1");
                    sendSyncBroad();
                } else {
                    tvSex.setText(R.string.female);
                    saveUserInfo(REQUEST_SEX, "0");
                    sendSyncBroad();
                }

                builder.dismiss();

            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    private void showChoiceDateDailog() {
        new ChoiceDateDailog(this, R.string.birthday) {

            @Override
            protected void onChoiceDuration(String startTime, String endTime, String min) {
                // The three callback values are joined with hyphens in the order given; for
                // example, "1990", "05", "20" give "1990-05-20", the same shape initValue splits
                // back apart.
                String birthday = String.format("%s-%s-%s", startTime, endTime, min);
                tvBirthday.setText(birthday);
                //修改生日
                saveUserInfo(REQUEST_BIRTHDAY, birthday);
                sendSyncBroad();
            }

            @Override
            protected void initValue() {
                super.initValue();
                String date = tvBirthday.getText().toString();
                //设置默认日期
                if (!TextUtils.isEmpty(date)) {
                    // Needs at least three parts; with fewer, the picker keeps whatever
                    // super.initValue selected.
                    String[] datas = date.split("-");
                    if (datas != null && datas.length >= 3) {
                        datePicker.setSelectedItem(Integer.parseInt(datas[0]),
                                Integer.parseInt(datas[1]), Integer.parseInt(datas[2]));
                    }
                } else {
                    // With no birthday shown, the picker starts at 1 January 1990.
                    datePicker.setSelectedItem(1990, 1, 1);
                }
            }
        }.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        //选择头像
        if (requestCode == REQUEST_IMAGE) {
            if (data != null) {
                //头像本地路径
                ArrayList<String> picList = data.getStringArrayListExtra("select_result");
                if (picList == null || picList.isEmpty()) {
                    return;
                }

                // Removes the previous compressed avatar before making a new one.
                PathUtil.deleteFile(mLocImagePath);

                //上传头像
                String path = picList.get(0);
                // This progress dialog is closed later by the compression error handler, the
                // upload failure paths, or the profile update callbacks in saveUserInfo.
                DialogUtil.showProgress(this, R.string.loading);
                // Shows the picked picture at once, before it is compressed and uploaded.
                Glide.with(mContext).load(path).into(userHead);

                //压缩再上传
                Luban.get(this)
                        .load(path)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                                DebugLogger.d(TAG, "Luban_onStart");
                            }

                            @Override
                            public void onSuccess(File file) {
                                String locImagePath = file.getAbsolutePath();
                                DebugLogger.d(TAG, "Luban_onSuccess");
                                // Kept in a field so the next avatar change can delete this file.
                                mLocImagePath = locImagePath;
                                // 上传至服务器
                                uploadFile(mLocImagePath);
                            }

                            @Override
                            public void onError(Throwable e) {
                                DebugLogger.d(TAG, "Luban_onError");
                                DialogUtil.closeProgress();
                            }
                        }).launch();
            }
        } else if (requestCode == REQUEST_NAME) {
            String value = data.getStringExtra("_result");
            saveUserInfo(REQUEST_NAME, value);
        } else if (requestCode == REQUEST_BIRTHDAY) {
            if (data == null) return;
            String value = data.getStringExtra("_result");
            tvBirthday.setText(value);
            String year = value.substring(0, value.length());
            int age = ContextUtil.toInt(year);
            int java_year = Calendar.getInstance().get(Calendar.YEAR);
            String Syear = java_year - age + "-12-12 00:00:00";

        } else if (requestCode == REQUEST_SEX) {
            if (data != null) {
                // The sex result carries the checked radio id, defaulting to 10 when missing; any
                // id other than the male button takes the female branch.
                int intResult = data.getIntExtra("_result", 10);
                if (intResult == R.id.male_rb) {
                    tvSex.setText(R.string.male);
                    sendSyncBroad();
                    saveUserInfo(REQUEST_SEX, "1");
                } else {
                    tvSex.setText(R.string.female);
                    sendSyncBroad();
                    saveUserInfo(REQUEST_SEX, "0");
                }
            }
        } else if (requestCode == REQUEST_HEIGHT) {
            String value = data.getStringExtra("_result");
            tvHeight.setText(value);
            sendSyncBroad();
            saveUserInfo(REQUEST_HEIGHT, value);
        } else if (requestCode == REQUEST_WEIGHT) {
            String value = data.getStringExtra("_result");
            tvWeight.setText(value);
            sendSyncBroad();
            saveUserInfo(REQUEST_WEIGHT, value);
        }
    }

    /**
     * Builds a Person from what the TextViews show and sends it to the bracelet, but only when the
     * manager has a command sender. Age comes from the shown birthday and step length from the
     * shown number, with 0 used when either view is empty. Any exception, such as a non-numeric
     * step length, is caught and printed, so the bracelet just is not updated.
     */
    private void sendSyncBroad() {
        try {
            if (BraceletManager.getManager().getCmdSender() != null) {
                Person person = new Person();
                person.setSex(tvSex.getText().equals(getString(R.string.male)) ? SexMode.MALE : SexMode.FEMALE);
                person.setAge(TextUtils.isEmpty(tvBirthday.getText()) ? 0 : DateUtils.getAge(DateUtils.parseYMDToDate(tvBirthday.getText().toString())));
                person.setWalkUnit(TextUtils.isEmpty(tvStepLen.getText()) ? 0 : Integer.parseInt(tvStepLen.getText().toString()));
                String data = tvHeight.getText().toString();
                int height = 0;
                if (!TextUtils.isEmpty(data)) {
                    // In imperial mode the shown ft string goes through toFloat and ftToCM, then
                    // toInt, so the bracelet always gets centimetres, and likewise kilograms for
                    // weight below.
                    height = ContextUtil.toInt(isGZ ? data : ContextUtil.ftToCM(ContextUtil.toFloat(data)));
                }
                data = tvWeight.getText().toString();
                int weight = 0;
                if (!TextUtils.isEmpty(data)) {
                    weight = ContextUtil.toInt(isGZ ? data : ContextUtil.lbToKG(ContextUtil.toFloat(data)));
                }
                person.setHeight(height);
                person.setWeight(weight);

                BraceletManager.getManager().getCmdSender().setPersonInfo(person);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //上传头像
    private void uploadFile(String locPath) {
        // Uploads the compressed file tagged "p_appPic" with the user id; a JSON reply with
        // retCode "0" carries the new image url.
        NetWorkManager.getInstance().upload("p_appPic", locPath, UserBean.getInstance().userid, new RequestCallback() {
            @Override
            public void onSuccess(final Object object) {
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
                        // The url goes through saveUserInfo like any other field, so the avatar is
                        // stored locally only after the profile update also succeeds.
                        String url = jo.optString("url");
                        //更新头像
                        saveUserInfo(REQUEST_IMAGE, url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.closeProgress();
                    }
                }
            }

            @Override
            public void onFail(final ServerError error) {
                ToastUtils.showLong(mContext, R.string.send_fail);
                DialogUtil.closeProgress();
            }
        });
    }

    /**
     * Sends just the one field chosen by flag, under its server key; an unknown flag adds no
     * field. A user with an id that is neither empty nor "0" goes through the server, and only
     * retCode "0" commits the change locally; otherwise the server's message is shown. Without
     * such an id, the change is committed locally right away.
     */
    public void saveUserInfo(final int flag, final String value) {
        final HashMap<String, String> params = new HashMap<>();
        switch (flag) {
            case REQUEST_IMAGE:
                params.put("photoId", value);
                break;
            case REQUEST_NAME:
                params.put("nickName", value);
                break;
            case REQUEST_BIRTHDAY:
                params.put("birthday", value);
                break;
            case REQUEST_SEX:
                params.put("sex", value);
                break;
            case REQUEST_HEIGHT:
                params.put("height", value);
                break;
            case REQUEST_WEIGHT:
                params.put("weight", value);
                break;
            case REQUEST_WALKUNIT:
                params.put("steplen", value);
                break;
        }
        if (!TextUtils.isEmpty(UserBean.getInstance().userid) && !"0".equals(UserBean.getInstance().userid)) {
            params.put("userId", String.valueOf(UserBean.getInstance().userid));
            params.put("appPackName", getPackageName());
            NetWorkManager.getInstance().update(params, new RequestCallback() {
                @Override
                public void onSuccess(final Object object) {
                    // Closed before parsing, so the avatar flow's progress dialog ends even when
                    // the reply cannot be parsed.
                    DialogUtil.closeProgress();
                    if (object != null) {
                        try {
                            JSONObject jo = new JSONObject((String) object);
                            String retCode = jo.optString("retCode");
                            String message = jo.optString("message");
                            if ("0".equals(retCode)) {
                                savePersionInfoSucc(flag, value);
                            } else {
                                ToastUtils.showLong(mContext, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFail(final ServerError error) {
                    DialogUtil.closeProgress();
                    ToastUtils.showLong(mContext, R.string.send_fail);
                }
            });
        } else {
            savePersionInfoSucc(flag, value);
        }
    }

    /**
     * Commits a confirmed change by setting the matching UserBean field, then writes the whole
     * bean to Settings under "key_last_login_lin_info", shows a success toast and caches the bean
     * via UserTempData. Only avatar and nickname changes broadcast, and only the nickname view is
     * refreshed here, because the dialogs already set the other views.
     */
    private void savePersionInfoSucc(int flag, String value) {
        switch (flag) {
            case REQUEST_IMAGE:
                UserBean.getInstance().photoUrl = value;
                // The avatar url is also kept in SPUtils under CONFIG_AVATAR.
                SPUtils.setStringValue(getApplicationContext(), CONFIG_AVATAR, value);
                Intent intentUserAvatar = new Intent(ACTION_USER_AVATAR);
                sendBroadcast(intentUserAvatar);
                break;
            case REQUEST_NAME:
                UserBean.getInstance().userName = value;
                nickName.setText(value);
                Intent intentNickname = new Intent(ACTION_USER_NICKNAME);
                sendBroadcast(intentNickname);
                break;
            case REQUEST_BIRTHDAY:
                UserBean.getInstance().birthday = value;
                break;
            case REQUEST_SEX:
                UserBean.getInstance().sex = value;
                break;
            case REQUEST_HEIGHT:
                UserBean.getInstance().height = value;
                break;
            case REQUEST_WEIGHT:
                UserBean.getInstance().weight = value;
                break;
            case REQUEST_WALKUNIT:
                UserBean.getInstance().stepLen = value;
                break;
        }
        Settings.bracelet().putObject("key_last_login_lin_info", UserBean.getInstance());
        ToastUtils.showSuccShort(mContext, R.string.save_user_info_success);
        //保存数据库
        UserTempData.cacheUserBean(mContext);
    }
}
