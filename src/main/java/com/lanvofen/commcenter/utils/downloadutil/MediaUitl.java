/*
 * Turns a download URL into a local file path: getFileName keeps the text after the last slash
 * with any query cut off, and getNetworkDownloadPath puts that name inside a download folder it
 * creates on demand.
 */
package com.lanvofen.commcenter.utils.downloadutil;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class MediaUitl {

    /**
     * The last path segment of the URL without its query, or the URL's hash code when it has none.
     */
    public static String getFileName(String url) {
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        // Cutting at the first '?' before looking for '/' stops a slash inside the query from
        // being taken as the end of the path, e.g. a/b.mp4?x=1/2 gives b.mp4.
        String name = path.substring(path.lastIndexOf('/') + 1);
        // A URL ending in '/' leaves an empty name, so its hash code is used instead; two such
        // URLs with equal hash codes share one file.
        return TextUtils.isEmpty(name) ? String.valueOf(url.hashCode()) : name;
    }

    /**
     * Where a download of this URL is kept: the app's external files "download" folder, or the
     * internal one when there is no external storage.
     */
    public static String getNetworkDownloadPath(Context context, String url) {
        File dir = context.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        // The folder is created before the path is returned; mkdirs returns false when the folder
        // already exists, and that result is ignored.
        dir.mkdirs();
        return new File(dir, getFileName(url)).getAbsolutePath();
    }
}
