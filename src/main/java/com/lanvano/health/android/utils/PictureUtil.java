/*
 * The three steps are separate: getRotateBitmap returns a new upright bitmap, saveBitmap writes a
 * bitmap to a path, and galleryAddPic announces a file already on disk. A caller therefore
 * rotates, saves, then publishes, in that order.
 */
package com.lanvano.health.android.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns, saves and publishes camera shots.
 */
public class PictureUtil {

    /**
     * Rotates a shot by degrees; a front-camera shot (isBack false) is turned the other way and
     * mirrored, as the preview showed it.
     */
    public static Bitmap getRotateBitmap(Bitmap bitmap, float degrees, boolean isBack) {
        Matrix matrix = new Matrix();
        if (isBack) {
            matrix.postRotate(degrees);
        } else {
            matrix.postRotate(-degrees);
            // The mirror comes after the rotation and flips the turned image left to right; with
            // degrees 90, a front shot is turned -90 and then mirrored.
            matrix.postScale(-1, 1);
        }
        // Filtering smooths the pixels when the rotation is not a multiple of 90 degrees.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as JPEG to path, creating its folder; returns false when writing fails.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The mkdirs result is not checked; if the folder still cannot be made, opening the
            // stream throws and false is returned.
            dir.mkdirs();
        }
        // An existing file is overwritten; try-with-resources closes the stream even when compress
        // fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality is 90 out of 100; compress returns false when the bitmap cannot be
            // encoded.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Tells the media scanner about a new picture so that the gallery shows it.
     */
    public static void galleryAddPic(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }
}
