/*
 * A compound view that shows a type label, a value and a unit from the inflated item_step_ranking
 * layout. Their texts can come from XML attributes in the two-argument constructor or from the
 * setters later. Both constructors call initViews, which assigns the TextViews that the setters
 * use.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvofen.ifit.android.R;

/**
 * 步数Item的View
 */
public class StepItemView extends LinearLayout {

    private TextView tvType;
    private TextView tvValue;
    private TextView tvUnit;
    /**
     * Hold the XML attribute strings until initViews copies them into the TextViews; the
     * one-argument constructor leaves them null.
     */
    private String typeName;
    private String unitName;
    private String value;

    public StepItemView(Context context) {
        super(context);
        initViews(context);
    }

    public StepItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StepItemView, 0, 0);
        // styleable indices: 0 = value, 1 = type text, 2 = unit text
        typeName = a.getString(1);
        unitName = a.getString(2);
        value = a.getString(0);
        // Returns the TypedArray once its values are copied into fields.
        a.recycle();
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated without a parent, then added with MATCH_PARENT parameters so it fills this
        // layout.
        View rootView = inflate(context,R.layout.item_step_ranking,null);
        addView(rootView,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        tvType = (TextView) rootView.findViewById(R.id.type_tv);
        tvValue = (TextView) rootView.findViewById(R.id.value_tv);
        tvUnit = (TextView) rootView.findViewById(R.id.unit_tv);
        // A missing or empty attribute keeps the text defined in the layout.
        if (!TextUtils.isEmpty(value)) {
            tvValue.setText(value);
        }
        if (!TextUtils.isEmpty(typeName)) {
            tvType.setText(typeName);
        }
        if (!TextUtils.isEmpty(unitName)) {
            tvUnit.setText(unitName);
        }
    }

    public void setValueText(String value) {
        tvValue.setText(value);
    }

    /**
     * Keeps any spans in the value, unlike the String overload.
     */
    public void setValueText(SpannableString value) {
        tvValue.setText(value);
    }

    public void setTypeText(String type) {
        tvType.setText(type);
    }

    public void setUnitText(String unit) {
        tvUnit.setText(unit);
    }
}
