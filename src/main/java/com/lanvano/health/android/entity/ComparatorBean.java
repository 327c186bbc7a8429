/*
 * Holds a single sort key string and has no comparison logic itself.
 */
package com.lanvano.health.android.entity;

/**
 * 实体类
 */
public class ComparatorBean {
    public String sortLetters; //显示数据拼音的首字母
}
