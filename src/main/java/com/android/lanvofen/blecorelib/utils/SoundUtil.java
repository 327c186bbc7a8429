/*
 * Plays the "naoling.wav" asset through one shared MediaPlayer. getUtil creates the single
 * instance on the first call, using that caller's Context to open the asset; later calls ignore
 * their Context. playFind reloads the asset on every call, so repeated calls restart from the
 * beginning, and stopFind stops and resets only while sound is playing.
 */
package com.android.lanvofen.blecorelib.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class SoundUtil {

    private static SoundUtil util = null;
    private MediaPlayer player = null;

    private AssetFileDescriptor find = null;

    private SoundUtil(Context context) {
        try {
            player = new MediaPlayer();
            find = context.getAssets().openFd("naoling.wav");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static SoundUtil getUtil(Context context) {
        synchronized (SoundUtil.class) {
            if (util == null) {
                util = new SoundUtil(context);
            }
        }
        return util;
    }

    public void playFind() throws Exception {
        // MediaPlayer accepts setDataSource only in its idle state, so without this reset a second
        // playFind call would fail.
        player.reset();
        player.setDataSource(find.getFileDescriptor(), find.getStartOffset(), find.getLength());
        player.prepare();
        player.start();
    }

    public void stopFind() {
        if(player != null) {
            if (player.isPlaying()) {
                player.stop();
                player.reset();
            }
        }
    }

}
