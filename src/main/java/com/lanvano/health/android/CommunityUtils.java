/*
 * Declares an empty public utility class with no fields or methods.
 */
package com.lanvano.health.android;

public class CommunityUtils {
}
