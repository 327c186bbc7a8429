/*
 * Shows the entries of one problem category, one text row per entry with its title, in the same
 * single-text layout as the category list.
 */
package com.lanvano.health.android.adapter;

import android.content.Context;

import com.lanvano.health.android.entity.CommonProblemBean;
import com.lanvofen.ifit.android.R;

import java.util.List;

/**
 * Lists the entries of one problem category by title.
 */
public class CommonProblemAdapter2 extends CommonAdapter<CommonProblemBean.CommonProbleDetail> {

    public CommonProblemAdapter2(Context context, List<CommonProblemBean.CommonProbleDetail> list) {
        super(context, list, R.layout.item_textview);
    }

    @Override
    public void convert(ViewHolder holder, CommonProblemBean.CommonProbleDetail item) {
        // The text view is found once per row and then served from the holder's cache.
        holder.setTextView(R.id.text, item.title);
    }
}
