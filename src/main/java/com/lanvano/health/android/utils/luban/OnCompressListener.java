/*
 * Callbacks a compression task reports to: start, output file, or error.
 */
package com.lanvano.health.android.utils.luban;

import java.io.File;

public interface OnCompressListener {
    
    void onStart();
    
    void onSuccess(File file);
    
    void onError(Throwable e);
}
