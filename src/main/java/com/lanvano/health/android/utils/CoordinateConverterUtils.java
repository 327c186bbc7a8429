package com.lanvano.health.android.utils;

/**
 * 坐标系统转换
 */
public class CoordinateConverterUtils {
}
