/*
 * The system binds this listener once the user grants notification access: isEnabled checks for
 * it, openNotificationAccess opens the settings screen, and ensureCollectorRunning asks for a
 * rebind. Each posted notification is mapped from its package to a MessageMode and sent as
 * "title:text" through sendToBracelet, which CallService also uses. A message leaves only when its
 * switch is on and a bracelet is connected. sConnected mirrors the binding, and the music receiver
 * is added and removed in step with it.
 */
package com.lanvano.health.android.notice;

import android.app.Activity;
import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.android.lanvofen.blecorelib.bean.MsgSwith;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.MessageMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.music.MusicControlManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's notifications: those of the apps switched on in MessagepushActivity go to the
 * bracelet; being a listener also lets MusicControlManager see the players' media sessions.
 */
public class NotificationService extends NotificationListenerService {

    private static final int REQUEST_NOTIFICATION_ACCESS = 111;

    /**
     * Maps a package name to a message type. A package not listed falls back to SMSS when it is
     * the default SMS app, and to OTHER otherwise, so each listed app is governed by its own
     * switch.
     */
    private static final Map<String, MessageMode> APPS = new HashMap<>();

    static {
        APPS.put("com.tencent.mm", MessageMode.WETCHAT);
        APPS.put("com.tencent.mobileqq", MessageMode.QQ);
        APPS.put("com.taobao.taobao", MessageMode.TAOBAO);
        APPS.put("com.eg.android.AlipayGphone", MessageMode.ALIPAY);
        APPS.put("jp.naver.line.android", MessageMode.LINE);
        APPS.put("com.twitter.android", MessageMode.TWITTER);
        APPS.put("com.skype.raider", MessageMode.SKYPE);
        APPS.put("com.facebook.katana", MessageMode.FACEBOOK);
        APPS.put("com.whatsapp", MessageMode.WHATSAPP);
        APPS.put("com.instagram.android", MessageMode.INSTAGRAM);
        APPS.put("com.linkedin.android", MessageMode.LINKEDIN);
        APPS.put("com.facebook.orca", MessageMode.MESSENGER);
        APPS.put("com.kakao.talk", MessageMode.KAKAOTALK);
        APPS.put("com.google.android.gm", MessageMode.GMAIL);
        APPS.put("com.snapchat.android", MessageMode.SNAPCHAT);
    }

    /**
     * Static because ensureCollectorRunning is called without an instance. Only the connect and
     * disconnect callbacks write it, so it is true while the system keeps this listener bound.
     */
    private static boolean sConnected;

    public static boolean isEnabled(Context context) {
        // Notification access is granted per package, so the app counts as enabled when its own
        // package is in the system's list of enabled listeners.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static void openNotificationAccess(Context context) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        try {
            // Started from an Activity, the result comes back to it under
            // REQUEST_NOTIFICATION_ACCESS; other contexts need FLAG_ACTIVITY_NEW_TASK to start an
            // activity at all.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, REQUEST_NOTIFICATION_ACCESS);
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (ActivityNotFoundException e) {
            // When no settings screen handles the action, nothing opens and the call returns
            // quietly.
            e.printStackTrace();
        }
    }

    /** Asks the system to bind the listener again when access is granted but it is not running. */
    public static void ensureCollectorRunning(Context context) {
        // requestRebind exists only from Android N (API 24). Before that, or when the listener is
        // already bound or access is off, there is nothing to do.
        if (sConnected || !isEnabled(context) || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        try {
            requestRebind(new ComponentName(context, NotificationService.class));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Whether the bracelet's switch for this kind of message (as MessagepushActivity keeps it) is on. */
    static boolean isSwitchOn(MessageMode mode) {
        // The stored object is cast without a check; when no list is stored, every switch reads as
        // off.
        List<MsgSwith> list = (List<MsgSwith>) Settings.bracelet().getObject("key_msg_switch");
        if (list != null) {
            for (MsgSwith item : list) {
                // The first entry of the type decides; a type with no entry counts as off.
                if (item.getType() == mode) {
                    return item.getMode() == SwithMode.ON;
                }
            }
        }
        return false;
    }

    static void sendToBracelet(MessageMode mode, String content) {
        // Uses the same mode for the switch and the message. CallService uses the three-argument
        // form to send CALL_OFFHOOK or CALL_IDLE under the CALL switch.
        sendToBracelet(mode, mode, content);
    }

    /** Sends a message of type mode when the switch of switchMode is on and a bracelet is connected. */
    static void sendToBracelet(MessageMode switchMode, MessageMode mode, String content) {
        // Both a connection and a command sender are needed; when either is missing, the message
        // is dropped, not queued.
        if (isSwitchOn(switchMode) && BraceletManager.getManager().isConnected()
                && BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().sendMessage(mode, content);
        }
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        sConnected = true;
        // The music receiver is tied to the listener's binding: it is added here and removed in
        // onListenerDisconnected.
        MusicControlManager.getInstance(this).addReceiver();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        sConnected = false;
        MusicControlManager.getInstance(this).removeReceiver();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String pkg = sbn.getPackageName();
        // Ongoing notifications are posted again on every update, so forwarding them would repeat
        // the same text; the app's own notifications are never forwarded either.
        if (sbn.isOngoing() || getPackageName().equals(pkg)) {
            return;
        }
        MessageMode mode = APPS.get(pkg);
        if (mode == null) {
            // When no default SMS app is set, getDefaultSmsPackage gives null, equals is false,
            // and the type is OTHER.
            mode = pkg.equals(Telephony.Sms.getDefaultSmsPackage(this)) ? MessageMode.SMSS : MessageMode.OTHER;
        }
        Bundle extras = sbn.getNotification().extras;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        // Some apps put the message only in tickerText; a notification with neither text is
        // dropped.
        if (TextUtils.isEmpty(text)) {
            text = sbn.getNotification().tickerText;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Example: title "Ann" and text "See you" send "Ann:See you"; with no title, only the text
        // is sent.
        sendToBracelet(mode, TextUtils.isEmpty(title) ? text.toString() : title + ":" + text);
    }
}
