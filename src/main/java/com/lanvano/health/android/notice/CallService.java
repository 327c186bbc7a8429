/*
 * Registers a call-state listener for as long as the service lives and turns each state change
 * into a bracelet message through NotificationService.sendToBracelet, always under the bracelet's
 * CALL switch. onCallState compares each new state with mLastState, so the order of the callbacks
 * decides what is sent: a ring sends the caller, ringing then off-hook sends an answered notice,
 * and any return to idle from a busy state sends an end notice.
 */
package com.lanvano.health.android.notice;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.lanvofen.blecorelib.mode.MessageMode;

/**
 * Tells the bracelet of the phone's calls: an incoming call (caller's name or number), and its
 * answer or hang-up, so the bracelet stops ringing.
 */
public class CallService extends Service {

    private TelephonyManager mTelephonyManager;
    /**
     * Starts idle so that an idle report before any call sends nothing.
     */
    private int mLastState = TelephonyManager.CALL_STATE_IDLE;

    private final PhoneStateListener mListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            onCallState(state, phoneNumber);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        try {
            // Without the phone-state permission listen() throws SecurityException; it is caught
            // so the service still starts, only without call notices.
            mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same listener object, so the telephony service stops calling into the
        // destroyed service.
        mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A ring is sent on every RINGING report. An outgoing call (idle to off-hook) sends nothing
     * when dialled, but its end still sends CALL_IDLE, because off-hook is not idle.
     */
    void onCallState(int state, String number) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            NotificationService.sendToBracelet(MessageMode.CALL, getCaller(number));
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK && mLastState == TelephonyManager.CALL_STATE_RINGING) {
            NotificationService.sendToBracelet(MessageMode.CALL, MessageMode.CALL_OFFHOOK, "");
        } else if (state == TelephonyManager.CALL_STATE_IDLE && mLastState != TelephonyManager.CALL_STATE_IDLE) {
            NotificationService.sendToBracelet(MessageMode.CALL, MessageMode.CALL_IDLE, "");
        }
        // Stored after the checks so that each branch compares against the previous state, not the
        // current one.
        mLastState = state;
    }

    private String getCaller(String number) {
        // A withheld or unreported number gives an empty caller text, and the contacts are not
        // queried.
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        try {
            // Uri.encode keeps characters such as + or # from breaking the lookup path; only the
            // display name column is asked for.
            Cursor cursor = getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Reached when no contact matches or the lookup failed.
        return number;
    }
}
