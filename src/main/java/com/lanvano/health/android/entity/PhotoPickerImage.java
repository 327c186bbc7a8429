/*
 * Serializable so that a picked image can travel in an intent or bundle. The public fields are set
 * once by the constructor, with no checks.
 */
package com.lanvano.health.android.entity;

import java.io.Serializable;

/**
 * One picture offered by the photo picker: its file path, name and time taken.
 */
public class PhotoPickerImage implements Serializable {
    public String path;
    public String name;
    public long time;

    public PhotoPickerImage(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }
}
