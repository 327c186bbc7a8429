/*
 * Image entry pairing a remote URL with local and temporary file paths.
 */
package com.lanvano.health.android.entity;

public class DynamicImageBean {
    public String type;
    public String url;
    public String localPath;
    public String localTmpPath;
    public boolean state;
}
