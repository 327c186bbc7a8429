/*
 * Supplies the Activity class that the Nordic DFU library's progress notification opens. The rest
 * of the firmware-update work comes from DfuBaseService.
 */
package com.android.lanvofen.blecorelib.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Nordic's DFU service; its notification opens NotificationActivity.
 */
public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }
}
