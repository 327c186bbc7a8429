/*
 * Follows the device's active media session, sends its track details to a connected bracelet and
 * to registered listeners, and turns playback and volume commands into media key presses.
 * addReceiver starts the tracking: it listens for changes to the session list through the
 * notification listener component, hooks mediaCompactCallback on each session active at that
 * moment, and registers a broadcast receiver for player actions; removeReceiver undoes all three.
 * Every trigger ends in loadMusicControl, which reads the first active session into the shared
 * mMusicInfo. The command methods depend on that snapshot, so they do nothing until a load has
 * filled it.
 */
package com.lanvano.health.android.music;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.android.lanvofen.blecorelib.bean.MusicInfo;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.notice.NotificationService;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐控制管理
 */
public class MusicControlManager implements MediaSessionManager.OnActiveSessionsChangedListener {
    private final String TAG = "MusicControlManager";

    /**
     * Single shared instance, created on the first getInstance call and bound to the application
     * context.
     */
    private static MusicControlManager ourInstance;

    private Context mContext;
    private MediaSessionManager mMediaSessionManager;
    private AudioManager mAudioManager;
    /**
     * Maximum level of the music stream, read once at construction; getmCurVolume scales the
     * current level against it into a percentage.
     */
    private int mMaxVolume;
    /**
     * Notification listener component that scopes getActiveSessions and the session listener;
     * these calls can throw SecurityException when the app lacks notification access for it.
     */
    private ComponentName mNotifyService;
    /**
     * Snapshot written by loadMusicControl and overwritten on each load; it stays null until a
     * session with metadata has been read.
     */
    private MusicInfo mMusicInfo;
    private List<OnResultListener> resultListeners = new ArrayList<>();
    /**
     * Controllers that got mediaCompactCallback in addReceiver, kept so that removeReceiver can
     * unregister those same instances.
     */
    private List<MediaControllerCompat> mCallbackControllers = new ArrayList<>();
    /**
     * Handler on the main looper, used only for processNotify's delayed reload.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static MusicControlManager getInstance(Context context) {
        if (ourInstance == null) {
            // Keeps only the application context, so the long-lived singleton never holds an
            // activity.
            ourInstance = new MusicControlManager(context.getApplicationContext());
        }
        return ourInstance;
    }

    private MusicControlManager(Context context) {
        mContext = context.getApplicationContext();
        // Media session APIs exist from Lollipop on; below it mMediaSessionManager stays null, and
        // each session path checks the same level or, like findMediaControl, is reached only after
        // a load that needed it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMediaSessionManager = (MediaSessionManager) mContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
        }
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        //最大音量
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mNotifyService = new ComponentName(mContext, NotificationService.class);
    }

    /**
     * Pair each call with removeReceiver, because a second call without one registers the receiver
     * and callbacks on the same sessions again.
     */
    public void addReceiver() {
        // 播放状态改变
        IntentFilter iF = new IntentFilter();
        // Player actions for track or play-state changes; the receiver never reads the intent, so
        // any of them just schedules a reload.
        iF.addAction("com.android.music.metachanged");
        iF.addAction("com.android.music.playstatechanged");
        iF.addAction("com.android.music.queuechanged");
        iF.addAction("com.android.mediacenter.metachanged");
        iF.addAction("com.android.mediacenter.playstatechanged");
        iF.addAction("com.oppo.music.service.meta_changed");
        iF.addAction("com.oppo.music.service.playstate_changed");
        iF.addAction("com.miui.player.metachanged");
        iF.addAction("com.miui.player.queuechanged");
        iF.addAction("com.htc.music.metachanged");
        iF.addAction("fm.last.android.metachanged");
        iF.addAction("com.sec.android.app.music.metachanged");
        iF.addAction("com.nullsoft.winamp.metachanged");
        iF.addAction("com.amazon.mp3.metachanged");
        iF.addAction("com.real.IMP.metachanged");
        iF.addAction("com.sonyericsson.music.metachanged");
        iF.addAction("com.rdio.android.metachanged");
        iF.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
        iF.addAction("com.andrew.apollo.metachanged");
        iF.addAction("com.kugou.android.music.metachanged");
        iF.addAction("com.ting.mp3.playinfo_changed");
        iF.addAction("com.spotify.music.playbackstatechanged");
        iF.addAction("com.spotify.music.metadatachanged");
        iF.addAction("com.rhapsody.playstatechanged");
        iF.addAction("com.spotify.music.metadatachanged");
        iF.addAction("com.xiami.music.horizontalplayer");
        iF.addAction("com.android.music.musicservicecommand");
        iF.addAction("com.jiubang.go.music");
        iF.addAction("com.google.android.gms.measurement.UPLOAD");
        iF.addAction("com.google.android.gms.measurement.AppMeasurementService");
        iF.addAction("com.google.android.gms");
        iF.addAction("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
        iF.addAction("com.Project100Pi.themusicplayer");
        iF.addAction("com.tutorialsface.audioplayer.next");
        iF.addAction("com.sec.android.automotive.drivelink");
        iF.addAction("com.apsalar.sdk.INITIALIZE");
        // Hooks only the sessions that are active now; sessions that start later reach
        // onActiveSessionsChanged, which reloads but adds no callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                mMediaSessionManager.addOnActiveSessionsChangedListener(this, mNotifyService);
                List<MediaController> controllers = mMediaSessionManager.getActiveSessions(mNotifyService);
                for (MediaController controller : controllers) {
                    MediaControllerCompat mCC = new MediaControllerCompat(mContext, MediaSessionCompat.Token.fromToken(controller.getSessionToken()));
                    mCC.registerCallback(mediaCompactCallback);
                    mCallbackControllers.add(mCC);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mContext.registerReceiver(mReceiver, iF);
    }

    public void removeReceiver() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so call this only after addReceiver.
        mContext.unregisterReceiver(mReceiver);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                mMediaSessionManager.removeOnActiveSessionsChangedListener(this);
                for (MediaControllerCompat mCC : mCallbackControllers) {
                    mCC.unregisterCallback(mediaCompactCallback);
                }
                // Emptied so that a later addReceiver starts from a fresh list.
                mCallbackControllers.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            processNotify();
        }
    };

    public void addResultListener(OnResultListener resultListener) {
        // Duplicate registrations are ignored, so each listener gets a result once per load.
        if (!resultListeners.contains(resultListener)) {
            resultListeners.add(resultListener);
        }
    }

    public void removeResultListener(OnResultListener resultListener) {
        if (resultListeners.contains(resultListener)) {
            resultListeners.remove(resultListener);
        }
    }

    /**
     * Each call posts its own reload 500 ms later on the main thread; calls are not merged, so
     * three broadcasts in quick succession run three loads.
     */
    public void processNotify() {
        //延时500毫秒后加载音乐信息
        mHandler.postDelayed(() -> {
            loadMusicControl();
        }, 500);
    }

    /**
     * A ready session goes through the delayed path, while state and metadata changes reload at
     * once on the callback's thread.
     */
    MediaControllerCompat.Callback mediaCompactCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onSessionReady() {
            super.onSessionReady();
            processNotify();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            loadMusicControl();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            // A null metadata change triggers no reload.
            if (metadata != null) {
                loadMusicControl();
            }
        }
    };

    /**
     * Reads only the first controller in the active-session list, which need not be the one that
     * changed; when it has no metadata, nothing is sent or reported.
     */
    public void loadMusicControl() {
        DebugLogger.d(TAG, "loadMusicControl: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                List<MediaController> mediaControllers = mMediaSessionManager.getActiveSessions(mNotifyService);
                if (mediaControllers.size() > 0) {
                    int index = 0;
                    MediaController controller = mediaControllers.get(index);
                    MediaControllerCompat compat = new MediaControllerCompat(mContext, MediaSessionCompat.Token.fromToken(controller.getSessionToken()));
                    //音乐包名
                    String packageName = compat.getPackageName();
                    PackageManager packageManager = mContext.getPackageManager();
                    // An unknown package throws NameNotFoundException, caught below, and this
                    // update is skipped.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                    //应用名称
                    String appName = applicationInfo.loadLabel(packageManager).toString();
                    PlaybackStateCompat playbackStateCompat = compat.getPlaybackState();
                    // Only STATE_PLAYING counts as playing; paused, buffering or a missing state
                    // all give false.
                    boolean isPlaying = false;
                    if (playbackStateCompat != null && playbackStateCompat.getState() == PlaybackStateCompat.STATE_PLAYING) {
                        isPlaying = true;
                    }
                    //播放进度
                    long progress = 0;
                    if (playbackStateCompat != null) {
                        // Position is in milliseconds, and stays zero when the session has no
                        // playback state.
                        progress = playbackStateCompat.getPosition();
                    }
                    MediaMetadataCompat metadataCompat = compat.getMetadata();
                    if (metadataCompat != null) {
                        // One MusicInfo object is reused across loads, so the bracelet and every
                        // listener always get the same instance with updated fields.
                        if (mMusicInfo == null) {
                            mMusicInfo = new MusicInfo();
                        }
                        //标题
                        String title = metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
                        //艺术家
                        String artist = metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
                        //持续时间
                        long duration = metadataCompat.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
                        String album = metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);

                        mMusicInfo.setPkgName(packageName);
                        mMusicInfo.setAppName(appName);
                        mMusicInfo.setMusicName(title);
                        mMusicInfo.setArtist(artist);
                        mMusicInfo.setAlbum(album);
                        // Milliseconds become whole seconds by truncation and are then cast to
                        // short, for example 215400 ms gives 215; a short holds at most 32767 s.
                        mMusicInfo.setProgress((short) (progress / 1000));
                        // METADATA_KEY_DURATION reads as 0 when the session does not set it,
                        // giving a duration of 0.
                        mMusicInfo.setDuration((short) (duration / 1000));
                        mMusicInfo.setPlaying(isPlaying);
                        mMusicInfo.setVolume(getmCurVolume());

                        // Sent only while the bracelet is connected and has a command sender; the
                        // listeners below are notified either way.
                        if (BraceletManager.getManager().isConnected()
                                && BraceletManager.getManager().getCmdSender() != null) {
                            BraceletManager.getManager().getCmdSender().sendMusicData(mMusicInfo);
                        }

                        for (OnResultListener resultListener : resultListeners) {
                            resultListener.onResult(mMusicInfo);
                        }
                    }
                }
            } catch (RemoteException | PackageManager.NameNotFoundException | SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the snapshot after each load that found metadata, on the thread that ran
     * loadMusicControl.
     */
    public interface OnResultListener {
        void onResult(MusicInfo musicInfo);
    }

    /**
     * 上一项
     */
    public void previous() {
        sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    /**
     * 下一项
     */
    public void next() {
        sendKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    /**
     * 播放
     */
    public void play() {
        sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    /**
     * 暂停
     */
    public void pause() {
        sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
    }

    /**
     * 播放/暂停
     */
    public void playOrPause() {
        sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    /**
     * 停止
     */
    public void stop() {
        sendKeyEvent(KeyEvent.KEYCODE_MEDIA_STOP);
    }

    /**
     * 增加音量
     */
    public void volumeAdd() {
        sendKeyEvent(KeyEvent.KEYCODE_VOLUME_UP);
    }

    /**
     * 减少音量
     */
    public void volumeSub() {
        sendKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    /**
     * Does nothing until a load has set mMusicInfo. Each command is a down event followed by an up
     * event. Packages picked by isUseAudioManagerKey go through AudioManager's system-wide media
     * key dispatch; all others go to the session whose package matches the snapshot, and nothing
     * is sent if no such session is found.
     */
    private void sendKeyEvent(int keyCode) {
        DebugLogger.d(TAG, "KEYCODE:" + keyCode);
        if (mMusicInfo != null) {
            if (isUseAudioManagerKey(mMusicInfo)) {
                mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            } else {
                MediaControllerCompat mediaControllerCompat = findMediaControl(mMusicInfo.getPkgName());
                if (mediaControllerCompat != null) {
                    boolean result = mediaControllerCompat.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                    // The up event is dispatched before the && is checked, so it is always sent;
                    // result stays true only if both presses were handled.
                    result = mediaControllerCompat.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode)) && result;
                    //指令没有处理结果
                    if (!result) {
                        // Fallback for unhandled presses: each key code maps to the matching
                        // transport control or volume call; other codes are ignored.
                        MediaControllerCompat.TransportControls transportControls = mediaControllerCompat.getTransportControls();
                        if (transportControls != null) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                    transportControls.skipToPrevious();
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_NEXT:
                                    transportControls.skipToNext();
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PLAY:
                                    transportControls.play();
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                    transportControls.pause();
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                    // Picks play or pause from the playing flag of the last load
                                    // rather than asking the session again.
                                    boolean isPlaying = mMusicInfo.isPlaying();
                                    if (isPlaying) {
                                        transportControls.pause();
                                    } else {
                                        transportControls.play();
                                    }
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_STOP:
                                    transportControls.stop();
                                    break;
                                case KeyEvent.KEYCODE_VOLUME_UP:
                                    // Flag 0 adjusts the volume without showing the system volume
                                    // UI.
                                    mediaControllerCompat.adjustVolume(AudioManager.ADJUST_RAISE, 0);
                                    break;
                                case KeyEvent.KEYCODE_VOLUME_DOWN:
                                    mediaControllerCompat.adjustVolume(AudioManager.ADJUST_LOWER, 0);
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    //当前音量
    public byte getmCurVolume() {
        // Integer percentage of the maximum: level 7 of 15 gives 700 / 15 = 46.
        int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return (byte) (curVolume * 100 / mMaxVolume);
    }

    /**
     * Only the single package listed returns true and uses the AudioManager path; add cases here
     * to route other players the same way.
     */
    private boolean isUseAudioManagerKey(MusicInfo musicInfo) {
        String pkgName = musicInfo.getPkgName();
        switch (pkgName) {
            case "com.tencent.qqmusic":
                return true;
        }
        return false;
    }

    /**
     * Returns the first active session whose package equals pkgName, or null when none matches or
     * the lookup throws; a new compat wrapper is built on each call.
     */
    private MediaControllerCompat findMediaControl(String pkgName) {
        try {
            List<MediaController> mediaControllers = mMediaSessionManager.getActiveSessions(mNotifyService);
            if (mediaControllers.size() > 0) {
                for (MediaController controller : mediaControllers) {
                    MediaControllerCompat compat = new MediaControllerCompat(mContext, MediaSessionCompat.Token.fromToken(controller.getSessionToken()));
                    if (pkgName.equals(compat.getPackageName())) {
                        return compat;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActiveSessionsChanged(List<MediaController> controllers) {
        loadMusicControl();
    }

}
