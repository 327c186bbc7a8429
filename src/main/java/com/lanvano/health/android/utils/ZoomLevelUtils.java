/*
 * Declares an empty utility class with no fields or methods.
 */
package com.lanvano.health.android.utils;

public class ZoomLevelUtils {
}
