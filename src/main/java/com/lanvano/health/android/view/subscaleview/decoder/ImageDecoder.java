package com.lanvano.health.android.view.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Interface for image decoding classes, allowing the default {@link android.graphics.BitmapFactory}
 * decoder to be replaced with a custom decoder.
 */
public interface ImageDecoder {

    /**
     * Decode an image.
     *
     * @param context an Android context, in case you need one to load the image.
     * @param uri     the URI of the file to load.
     * @return the loaded bitmap.
     * @throws Exception if decoding fails.
     */
    Bitmap decode(Context context, Uri uri) throws Exception;

}
