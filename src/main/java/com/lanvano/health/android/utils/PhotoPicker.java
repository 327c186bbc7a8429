/*
 * Works as a builder. create gives the defaults (camera shown, up to 9 pictures, multi mode), the
 * chain methods change them, and start packs them into extras and launches the picker for a
 * result. The chosen paths come back in onActivityResult under requestCode, read with
 * EXTRA_RESULT.
 */
package com.lanvano.health.android.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Opens the picture picker screen (activity.PhotoPickerActivity) with these options. The screen
 * returns the chosen paths as the string list extra "select_result".
 */
public class PhotoPicker {

    /**
     * The picker is launched by this class name within the calling app's package, so the activity
     * must be declared in this app.
     */
    public static final String PICKER_ACTIVITY = "com.lanvano.health.android.activity.PhotoPickerActivity";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /** MODE_SINGLE or MODE_MULTI. */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private boolean mShowCamera = true;
    private int mCount = 9;
    private int mMode = MODE_MULTI;
    private ArrayList<String> mOriginData;

    public static PhotoPicker create() {
        return new PhotoPicker();
    }

    public PhotoPicker showCamera(boolean show) {
        mShowCamera = show;
        return this;
    }

    public PhotoPicker count(int count) {
        mCount = count;
        return this;
    }

    public PhotoPicker single() {
        mMode = MODE_SINGLE;
        return this;
    }

    public PhotoPicker multi() {
        mMode = MODE_MULTI;
        return this;
    }

    /** The paths already chosen, shown as selected. */
    public PhotoPicker origin(ArrayList<String> images) {
        // The list itself is kept until start, so changes made to it before then are sent too.
        mOriginData = images;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(activity, PICKER_ACTIVITY);
        intent.putExtra(EXTRA_SHOW_CAMERA, mShowCamera);
        intent.putExtra(EXTRA_SELECT_COUNT, mCount);
        intent.putExtra(EXTRA_SELECT_MODE, mMode);
        // Without an origin list the extra is left out and no pre-selected paths are sent.
        if (mOriginData != null) {
            intent.putStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST, mOriginData);
        }
        // Only an Activity can receive the result, which is why start takes one rather than a
        // Context.
        activity.startActivityForResult(intent, requestCode);
    }
}
