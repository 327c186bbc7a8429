/*
 * Plain holder of one notification's id, package, title, content and time.
 */
package com.lanvano.health.android.music;

public class NotificationBean {
    public int id;
    public String packageName;
    public String title;
    public String content;
    public long time;
}
