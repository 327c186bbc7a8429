/*
 * Binds DialBean items into grid cells: isCur, state and isShop become a border, an upgrade icon
 * and a state label, and Glide loads the dial image. The adapter keeps the list it was given
 * instead of copying it, so its owner changes that list and then calls notifyDataSetChanged.
 * Clicks on a cell, its image or its name go, with the adapter position, to the
 * MyItemClickListener stored in each view holder when the holder is created.
 */
package com.lanvano.health.android.dial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanvano.health.android.view.CircleImageView;
import com.lanvofen.ifit.android.R;

import java.util.ArrayList;

public class DialAdapter extends RecyclerView.Adapter<DialAdapter.MyViewHolder> {
    private ArrayList<DialBean> mList ;
    private Context mContext ;
    private MyItemClickListener mMyItemClickListener;

    public DialAdapter(Context context,MyItemClickListener mMyItemClickListener,ArrayList<DialBean>list ) {
        this.mMyItemClickListener = mMyItemClickListener;
        mContext = context;
        mList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The listener is captured when the holder is created, so a later setMyItemClickListener
        // only reaches holders created after it.
        MyViewHolder myViewHolder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_dial_jp005, viewGroup, false),mMyItemClickListener);
        return myViewHolder;
    }

    /**
     * 设置Item点击监听
     */
    public void setMyItemClickListener(MyItemClickListener listener) {
        this.mMyItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int i) {
        DialBean bean = mList.get(i);
        // The yellow-border background marks the dial that is current on the watch; every other
        // dial gets the white border.
        viewHolder.layout.setBackgroundResource(bean.isCur ? R.drawable.bg_radius_theme_border_yellow : R.drawable.bg_radius_white_border);
        viewHolder.ivUpgrade.setVisibility(bean.state == DialBean.UPGRADE ? View.VISIBLE : View.GONE);
        // The state label shows only for installed or upgradable dials that also have isShop set;
        // DEFAULT dials never show it.
        boolean isVisibility = bean.state == DialBean.INSTALLED || bean.state == DialBean.UPGRADE ;
        isVisibility = isVisibility && bean.isShop;
        viewHolder.tvState.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        viewHolder.name_tv.setText(bean.name);

        // Glide shows default_image_bg when the image URL fails to load.
        Glide.with(mContext)
                .load(bean.imageurl)
                .error(R.drawable.default_image_bg)
                .into(viewHolder.circleImageView);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        CircleImageView circleImageView;
        TextView name_tv ,tvState;
        ImageView ivUpgrade ;
        ConstraintLayout layout ;
        MyItemClickListener mListener ;

        public MyViewHolder(View itemView,MyItemClickListener mListener) {
            super(itemView);
            layout = itemView.findViewById(R.id.item_layout);
            circleImageView = itemView.findViewById(R.id.dial_plate_circleimageview);
            name_tv = itemView.findViewById(R.id.dial_plate_name);
            ivUpgrade = itemView.findViewById(R.id.iv_dial_upgrade);
            tvState = itemView.findViewById(R.id.dial_state);
            this.mListener = mListener ;
            // The whole cell, the image and the name each report their own view, so the listener
            // can tell them apart by id.
            itemView.setOnClickListener(this);
            circleImageView.setOnClickListener(this);
            name_tv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // No click is passed on when the holder was built without a listener.
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }

    }
}
