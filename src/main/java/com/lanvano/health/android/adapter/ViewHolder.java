/*
 * Inflates one list row and caches the views found in it by id, so binding a recycled row again
 * skips findViewById. The holder stores itself as the row's tag, and get reads it back from there.
 */
package com.lanvano.health.android.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one CommonAdapter row and the views looked up in it, kept as the row's tag.
 */
public class ViewHolder {

    private final View mConvertView;
    private final SparseArray<View> mViews = new SparseArray<>();

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot false applies the parent's layout params without adding the row, because
        // the ListView adds it itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // A reused row must have come from here, since the tag is cast unchecked. layoutId is
        // ignored here, so a row keeps the layout it was first inflated with.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        // An id missing from the row stores null, which SparseArray reads back as absent, so that
        // id is searched again on every call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public TextView getTextView(int viewId) {
        return (TextView) getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return (ImageView) getView(viewId);
    }

    public void setTextView(int viewId, CharSequence text) {
        getTextView(viewId).setText(text);
    }

    public void setTextView(int viewId, int resId) {
        getTextView(viewId).setText(resId);
    }

    public void setImageView(int viewId, int resId) {
        getImageView(viewId).setImageResource(resId);
    }
}
