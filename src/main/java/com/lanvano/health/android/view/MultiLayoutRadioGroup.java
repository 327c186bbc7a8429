/*
 * Children passed to addView are walked recursively, and every RadioButton found gets the shared
 * listener. A button the user checks calls check, which unchecks the previously checked id and
 * records the new one. While check changes buttons itself, mProtect makes the listener ignore
 * those changes. Only buttons present in a subtree when it is added are bound, and buttons are
 * found again by id through findViewById, so each needs a distinct id.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit inside nested layouts: checking one button unchecks the
 * others, wherever they are below this view.
 */
public class MultiLayoutRadioGroup extends LinearLayout {

    private int mCheckedId = View.NO_ID;
    private boolean mProtect;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Uncheck events are ignored; the group only reacts to a button becoming checked.
            if (!mProtect && isChecked) {
                check(buttonView.getId());
            }
        }
    };

    public MultiLayoutRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        bind(child);
    }

    private void bind(View view) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(mChildListener);
            // A button already checked in XML becomes the checked id; if several are, the last one
            // bound wins and the others are unchecked.
            if (((RadioButton) view).isChecked()) {
                check(view.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bind(group.getChildAt(i));
            }
        }
    }

    public void check(int id) {
        // Checking the id already held skips the uncheck, so that button stays checked.
        if (mCheckedId != View.NO_ID && mCheckedId != id) {
            setChecked(mCheckedId, false);
        }
        mCheckedId = id;
        setChecked(id, true);
    }

    private void setChecked(int id, boolean checked) {
        View view = findViewById(id);
        if (view instanceof RadioButton) {
            mProtect = true;
            ((RadioButton) view).setChecked(checked);
            mProtect = false;
        }
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }
}
