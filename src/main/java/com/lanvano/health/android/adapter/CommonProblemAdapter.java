/*
 * Shows each problem category as one text row, putting problemtypename into the text view of the
 * single-text row layout.
 */
package com.lanvano.health.android.adapter;

import android.content.Context;

import com.lanvano.health.android.entity.CommonProblemBean;
import com.lanvofen.ifit.android.R;

import java.util.List;

/**
 * Lists the problem categories by name.
 */
public class CommonProblemAdapter extends CommonAdapter<CommonProblemBean> {

    public CommonProblemAdapter(Context context, List<CommonProblemBean> list) {
        super(context, list, R.layout.item_textview);
    }

    @Override
    public void convert(ViewHolder holder, CommonProblemBean item) {
        // A null name shows as an empty row, since TextView treats null text as empty.
        holder.setTextView(R.id.text, item.problemtypename);
    }
}
