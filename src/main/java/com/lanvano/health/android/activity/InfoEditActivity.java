/*
 * Edits a single text value and hands it back to the caller under EXTRA_RESULT. The caller
 * supplies the title, the starting text, a length limit and whether a phone keypad is wanted. A
 * text watcher keeps the confirm button enabled and the clear icon visible only while the field
 * holds text. Confirming hides the keyboard and then posts a delayed message to NoticeHandler,
 * which reads the current text, sets the result and finishes.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DensityUtil;
import com.lanvano.health.android.utils.EmojiFilter;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.ifit.android.R;

public class InfoEditActivity extends BaseActivity {

    /**
     * string
     * 标题
     */
    public static final String EXTRA_TITLE = "_title";

    /**
     * string
     * 文本内容
     */
    public static final String EXTRA_VALUE = "_value";

    /**
     * string
     * 结果内容
     */
    public static final String EXTRA_RESULT = "_result";

    /**
     * string
     * 空文本提示
     */
    public static final String EXTRA_HINT = "_hint";

    /**
     * int
     * 文本限长
     */
    public static final String EXTRA_LENGTH = "_length";

    /**
     * boolean
     * 是输入数字,true:电话号码输入
     */
    public static final String EXTRA_INPUT_TYPE = "_input_type";

    private EditText mEditText;

    private NoticeHandler mHandler = null;

    private TextView button;

    private ImageView btn_clean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_edit);
        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        String value = getIntent().getStringExtra(EXTRA_VALUE);
        getIntent().getStringExtra(EXTRA_HINT);
        // The limit defaults to 20 characters when the caller does not supply one.
        int length = getIntent().getIntExtra(EXTRA_LENGTH, 20);
        boolean isIntPutNumber = getIntent().getBooleanExtra(EXTRA_INPUT_TYPE, false);

        button = (TextView) findViewById(R.id.menu_btn);
        button.setText(R.string.confirm);
        button.setTextColor(Color.WHITE);
        // A 10dp padding, converted to pixels for this screen's density.
        int padding = DensityUtil.dip2px(mContext, 10);
        button.setPadding(padding, padding, padding, padding);
        button.setVisibility(View.VISIBLE);
        mHandler = new NoticeHandler();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = mEditText.getText().toString();
                if(!TextUtils.isEmpty(result)){
                    hideSoftKeyBroad(mEditText);
                    // The 50 ms delay gives the keyboard time to hide before the activity
                    // finishes. The text is read again when the message is handled, not here.
                    mHandler.sendEmptyMessageDelayed(0, 50);
                }else{
                    // The prompt is the input_content string followed directly by the title.
                    ToastUtils.showShort(mContext, getString(R.string.input_content)+title);
                }
            }
        });
        initTitleBar(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBroad(mEditText);
                finish();
            }
        });
        mEditText = (EditText) findViewById(R.id.edit_et);
        btn_clean = (ImageView) findViewById(R.id.btn_clean);
        mEditText.setText(value);
        // With a starting value the cursor is placed at its end. With no starting value confirm
        // stays disabled until the user types.
        if(!TextUtils.isEmpty(value)){
            btn_clean.setVisibility(View.VISIBLE);
            mEditText.setSelection(value.length());
        }else{
            button.setEnabled(false);
        }
        // setFilters replaces any filters already on the field, so both the length cap and
        // EmojiFilter are set together in this one call.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length),new EmojiFilter()});
        if(isIntPutNumber){
            mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including setText calls, so the clear button and the confirm
                // state always follow the field's contents.
                if(s!=null && s.length()>0){
                    btn_clean.setVisibility(View.VISIBLE);
                    button.setEnabled(true);
                }else{
                    btn_clean.setVisibility(View.INVISIBLE);
                    button.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btn_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers onTextChanged, which hides this icon and disables
                // confirm.
                mEditText.setText("");
            }
        });
    }

    private void hideSoftKeyBroad(EditText editText){
        ContextUtil.hideSoftKeyBroad(InfoEditActivity.this, mEditText);
    }

    /**
     * Created in onCreate on the main thread, so handleMessage runs on the UI thread and can touch
     * the views. It handles every message the same way, whatever its what value.
     */
    class NoticeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_RESULT, mEditText.getText().toString());
            setResult(RESULT_OK, intent);
            InfoEditActivity.this.finish();
        }
    }
}
