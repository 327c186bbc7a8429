package com.lanvano.health.android.view.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Interface for bitmap region decoder classes, allowing the default
 * {@link android.graphics.BitmapRegionDecoder}
 * decoder to be replaced with a custom decoder.
 */
public interface ImageRegionDecoder {

    /**
     * Initialise the decoder so that region decoding can take place.
     *
     * @param context an Android context, in case you need one to load the image.
     * @param uri     the URI of the file to load.
     * @return the dimensions of the image.
     * @throws Exception if initialisation fails.
     */
    Point init(Context context, Uri uri) throws Exception;

    /**
     * Decode a region of the image with the given sample size.
     *
     * @param sRect      the region to load.
     * @param sampleSize the sample size to load the image at.
     * @return the decoded bitmap.
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * @return true if the decoder is ready to decode regions.
     */
    boolean isReady();

    /**
     * Releases the resources held by the decoder.
     */
    void recycle();
}
