/*
 * Photo folder grouping images under a cover image, compared by folder path.
 */
package com.lanvano.health.android.entity;

import android.text.TextUtils;

import java.util.List;

public class PhotoPickerFolder {
    public String path;
    public String name;
    public PhotoPickerImage cover;

    public List<PhotoPickerImage> images;

    /**
     * For a non-folder argument the cast throws ClassCastException. Its trace is printed and the
     * method falls back to identity comparison.
     */
    @Override
    public boolean equals(Object o) {
        try {
            PhotoPickerFolder other = (PhotoPickerFolder) o;
            return TextUtils.equals(other.path, path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
