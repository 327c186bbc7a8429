package com.lanvano.health.android.utils;

/**
 * 道格拉斯压缩
 */
public class Douglas {
}
