/*
 * Callbacks for a tab position being newly selected or selected again.
 */
package com.lanvano.health.android.view.tablayout.listener;

public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);

}
