/*
 * Common response status fields. retCode stays -1 until a value is assigned.
 */
package com.lanvano.health.android.entity;

public class BaseBean {
    public int retCode = -1;
    public String message;
    public String page;
}
