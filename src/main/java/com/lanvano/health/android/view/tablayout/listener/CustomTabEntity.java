/*
 * Supplies a tab's title text plus the icon resource ids shown when it is selected and unselected.
 */
package com.lanvano.health.android.view.tablayout.listener;

public interface CustomTabEntity {
    /**
     * tab title
     */
    String getTabTitle();

    /**
     * 选中时tab图片
     */
    int getTabSelectedIcon();

    /**
     * 未选中时tab图片
     */
    int getTabUnselectedIcon();
}
