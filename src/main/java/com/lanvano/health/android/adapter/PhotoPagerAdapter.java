/*
 * Shows picker images as swipeable, zoomable pages, building one subsampling view per page when
 * the pager asks for it. Each page first shows a bundled placeholder, then Glide downloads the
 * image file and the callback swaps in the real image. Very tall images start at a fixed zoom
 * anchored at the top. Taps on a page go to an optional listener given through setListener. The
 * listener is read at tap time, so it can be set after pages exist. The list passed to the
 * constructor is kept by reference.
 */
package com.lanvano.health.android.adapter;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lanvano.health.android.entity.PhotoPickerImage;
import com.lanvano.health.android.utils.DensityUtil;
import com.lanvano.health.android.view.subscaleview.ImageSource;
import com.lanvano.health.android.view.subscaleview.ImageViewState;
import com.lanvano.health.android.view.subscaleview.SubsamplingScaleImageView;
import com.lanvofen.ifit.android.R;

import java.io.File;
import java.util.List;


public class PhotoPagerAdapter extends PagerAdapter {

    private RequestManager mGlide;
    private List<PhotoPickerImage> mImages;

    public PhotoPagerAdapter(RequestManager glide, List<PhotoPickerImage> images){
        mGlide = glide;
        mImages = images;
    }

    @Override public int getCount() {
        // A null list is treated as empty, so the pager shows no pages instead of failing.
        return mImages == null ? 0 : mImages.size();
    }

    @Override public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its own view, because instantiateItem returns the view it added.
        return view == object;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        // Safe to cast because every object handed out by instantiateItem is the page view itself.
        container.removeView((View) object);
    }

    @Override public Object instantiateItem(final ViewGroup container, final int position) {
        final SubsamplingScaleImageView photoView = new SubsamplingScaleImageView(container.getContext());
        // The numeric scale type comes from the view's own constants; the same value is applied
        // again in the normal branch once the image is ready.
        photoView.setMinimumScaleType(3);
        photoView.setQuickScaleEnabled(true);
        photoView.setMaxScale(15f);
        photoView.setZoomEnabled(true);
        PhotoPickerImage bean = mImages.get(position);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(listener!=null){
                    listener.onItemClick(container, photoView, position);
                }
            }
        });
        // The placeholder stays visible until the download callback replaces it, and remains if
        // that callback never fires.
        photoView.setImage(ImageSource.resource(R.mipmap.default_image_bg));
        mGlide.load(bean.path).downloadOnly(new SimpleTarget<File>() {
            @Override public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                ImageSource imageSource = ImageSource.uri(Uri.fromFile(resource));
                // Width and height come from decoding the downloaded file itself rather than from
                // the placeholder.
                int widths = BitmapFactory.decodeFile(resource.getAbsolutePath()).getWidth();
                int heights = BitmapFactory.decodeFile(resource.getAbsolutePath()).getHeight();
                int screenHeight = DensityUtil.getScreenHeight(container.getContext());
                // Very tall images start at the top with a fixed zoom
                if (heights > screenHeight && heights / widths >= 3) {
                    // The ratio uses integer division, so a 1000×3000 image gives 3 and lands here
                    // when it is taller than the screen, while 1000×2999 gives 2 and takes the
                    // else branch.
                    photoView.setMinimumScaleType(2);
                    // The start state uses scale 2, center point (0,0) and orientation 0, so the
                    // image opens at its top-left corner.
                    photoView.setImage(imageSource, new ImageViewState(2f, new PointF(0, 0), 0));
                } else {
                    photoView.setMinimumScaleType(3);
                    photoView.setImage(imageSource);
                    photoView.setDoubleTapZoomStyle(3);
                }
            }
        });
        // The view is attached right away, and the asynchronous callback updates it in place
        // later.
        container.addView(photoView);
        return photoView;
    }

    /**
     * This stays null until setListener is called, and clicks are ignored while it is null.
     */
    private PhotoPagerAdapter.onPagerItemClickListener listener;

    public interface onPagerItemClickListener{
        void onItemClick(ViewGroup viewGroup, View view, int position);
    }

    public void setListener(onPagerItemClickListener listener) {
        this.listener = listener;
    }
}
