/*
 * Backs a grid of picked images in which one trailing cell can be an "add" placeholder, marked by
 * FLAG_CAMERA in its localPath. Every cell is square, sized so four cells and four 5dp gaps fill
 * the screen width. A real image cell loads its localPath with Glide and shows a delete button,
 * while the placeholder cell hides that button. Deleting an image edits the shared list directly,
 * removes the image's temporary file and refreshes the grid.
 */
package com.lanvano.health.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lanvano.health.android.entity.DynamicImageBean;
import com.lanvano.health.android.utils.DensityUtil;
import com.lanvofen.commcenter.utils.downloadutil.PathUtil;
import com.lanvofen.ifit.android.R;

import java.util.List;

public class PlazaDynamicImageAdapter extends BaseAdapter {

    private Context mContext;
    private List<DynamicImageBean> mList;
    private LayoutInflater mInflater;
    RelativeLayout.LayoutParams params;
    public final static String FLAG_CAMERA = "-2";

    public PlazaDynamicImageAdapter(Context mContext, List<DynamicImageBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
        this.mInflater = LayoutInflater.from(mContext);
        int widh = DensityUtil.getScreenWidth(mContext);
        // For example, on a 1080px screen where 5dp is 15px, the size is (1080 − 60) / 4 = 255px
        // per side.
        int size = (widh - (DensityUtil.dip2px(mContext, 5.0F) * 4)) / 4;
        this.params = new RelativeLayout.LayoutParams(size, size);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public DynamicImageBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored, so no state from an
        // earlier cell carries over.
        View newView = mInflater.inflate(R.layout.item_dynamic_image, null);
        final DynamicImageBean entity = getItem(position);
        final ImageView imageview = (ImageView) newView.findViewById(R.id.imageview);
        final ImageView del_iv = (ImageView) newView.findViewById(R.id.del_iv);
        imageview.setLayoutParams(params);
        // The constant is the receiver of equals, so a null localPath simply counts as a real
        // image.
        if (FLAG_CAMERA.equals(entity.localPath)) {
            del_iv.setVisibility(View.GONE);
            imageview.setBackgroundResource(R.mipmap.bg_add_pic);
        } else {
            Glide.with(mContext).load(entity.localPath).into(imageview);
            del_iv.setVisibility(View.VISIBLE);
        }
        del_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bring back the "add" placeholder when a full list loses an image
                if (mList.size() >= 3) {
                    // For example, three images with no placeholder get one appended, so after
                    // this removal the grid shows two images plus the add cell. If the last entry
                    // is already the placeholder, nothing is added.
                    if (!FLAG_CAMERA.equals(mList.get(mList.size() - 1).localPath)) {
                        mList.add(getCamera());
                    }
                }
                // The temporary file is deleted before the entry leaves the list.
                PathUtil.deleteFile(entity.localTmpPath);
                mList.remove(entity);
                // Refreshing makes getView rebuild the cells from the edited list.
                notifyDataSetChanged();
            }
        });
        return newView;
    }

    /**
     * Only localPath is set, which is all the adapter checks to recognise the placeholder.
     */
    private DynamicImageBean getCamera() {
        DynamicImageBean entity = new DynamicImageBean();
        entity.localPath = FLAG_CAMERA;
        return entity;
    }
}
