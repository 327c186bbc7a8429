/*
 * Callback with one method for each outcome of an initialization.
 */
package com.lanvofen.commcenter.iot;

public interface InitializeListener {
    void onInitializeSuccess();

    void onInitializeFailure();
}
