/*
 * Wraps one private SharedPreferences file with typed getters and putters plus an object store.
 * Every bracelet() call builds a fresh wrapper over the same file, so all instances see the same
 * values. Writes use apply, so they are visible at once within the process and reach disk later.
 * putObject serialises, Base64-encodes and stores the result as a string, and getObject reverses
 * those steps.
 */
package com.lanvano.health.android.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.litepal.LitePalApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's key/value store. Settings.bracelet() is called from static code without a Context, so it
 * reaches the application context through LitePalApplication. Objects are kept as Base64 of their
 * Java serialisation, so putObject takes Serializable values.
 */
public class Settings {

    private static final String NAME_BRACELET = "bracelet_settings";

    private final SharedPreferences prefs;

    private Settings(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static Settings bracelet() {
        Context context = LitePalApplication.getContext();
        return new Settings(context.getSharedPreferences(NAME_BRACELET, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Returns the stored object, or null when nothing (or nothing readable) is stored under key.
     */
    public Object getObject(String key) {
        // A key that is absent returns null at once, with no decoding attempted.
        String text = prefs.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                // The finally block closes the stream whether readObject returns or throws. The
                // outer catch then turns bad Base64, a corrupt stream or an unknown class into a
                // logged null.
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores a Serializable object; null removes the key.
     */
    public void putObject(String key, Object value) {
        // Removing instead of storing means a later getObject returns null, the same as for a key
        // never set.
        if (value == null) {
            remove(key);
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the ObjectOutputStream's buffer before toByteArray, so the stored
            // bytes hold the complete stream.
            out.close();
            putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            // A value that cannot be serialised throws before putString, so the old value under
            // key stays in place.
            e.printStackTrace();
        }
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void clear() {
        // Removes every key in the bracelet settings file, not only those written through
        // putObject.
        prefs.edit().clear().apply();
    }
}
