/*
 * Composite row that shows an icon, a name, a value and a detail text from an inflated layout.
 * Only the two-argument constructor reads the XML attributes into fields, and it does so before
 * initViews, which copies whatever is set into the child views. The other constructors leave the
 * fields empty, so only the layout defaults show. The setters change the texts later and ignore
 * null.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvofen.ifit.android.R;

public class HomeItemView extends LinearLayout {


    private ImageView ivIcon;
    private String name;
    private TextView tvName;
    private int nameColor;
    private TextView tvValue;
    private String value;
    private TextView tvDetail;
    private String detail;
    private Drawable icon;

    public HomeItemView(Context context) {
        super(context);
        initViews(context);
    }

    public HomeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 按 R.styleable.HomeItemView 中的下标读取属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomeItemView, 0, 0);
        // Read before initViews, because initViews applies these fields to the freshly found child
        // views.
        name = a.getString(3);
        // Falls back to black when the attribute is absent.
        nameColor =a.getColor(2, Color.BLACK);
        value = a.getString(4);
        detail = a.getString(0);
        icon = a.getDrawable(1);
        a.recycle();

        initViews(context);

    }

    public HomeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public HomeItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = inflate(context, R.layout.home_item_view, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        tvName = view.findViewById(R.id.name_tv);
        tvValue = view.findViewById(R.id.value_tv);
        tvDetail = view.findViewById(R.id.detail_tv);
        ivIcon = view.findViewById(R.id.icon_iv);

        // A color of 0 is skipped, so fully transparent cannot be applied; the same color goes to
        // both the name and the value.
        if (nameColor != 0) {
            tvName.setTextColor(nameColor);
            tvValue.setTextColor(nameColor);
        }

        setName(name);
        setValue(value);
        setDetail(detail);
        // Without an icon attribute the layout's own image stays.
        if (icon != null) {
            ivIcon.setImageDrawable(icon);
        }
    }


    public void setName(String text) {
        // Null leaves the current text unchanged, while an empty string clears it.
        if (text != null) {
            tvName.setText(text);
        }
    }

    public void setValue(String text) {
        if (text != null) {
            tvValue.setText(text);
        }
    }

    public void setDetail(String text) {
        if (text != null) {
            tvDetail.setText(text);
        }
    }
}
