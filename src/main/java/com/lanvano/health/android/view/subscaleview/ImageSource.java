/*
 * Holds either a resource id with a null uri or a uri with resource 0; the view checks uri first
 * and uses the resource only when uri is null.
 */
package com.lanvano.health.android.view.subscaleview;

import android.net.Uri;

/**
 * Where SubsamplingScaleImageView takes its picture from: a drawable resource or a URI.
 */
public final class ImageSource {

    final int resource;
    final Uri uri;

    private ImageSource(int resource, Uri uri) {
        this.resource = resource;
        this.uri = uri;
    }

    public static ImageSource resource(int resId) {
        return new ImageSource(resId, null);
    }

    public static ImageSource uri(Uri uri) {
        return new ImageSource(0, uri);
    }
}
