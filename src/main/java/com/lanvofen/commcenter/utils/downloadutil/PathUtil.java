/*
 * Small file helpers: deleting one file by path, and finding the pictures folder, created on
 * demand, with a separator already on the end.
 */
package com.lanvofen.commcenter.utils.downloadutil;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class PathUtil {

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Only regular files are deleted, so an empty path, a missing file or a directory all give
        // false and nothing is touched.
        return file.isFile() && file.delete();
    }

    /**
     * The folder for photos the app takes, ending with a separator.
     */
    public static String getCameraPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
