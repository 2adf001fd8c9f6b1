/*
 * Holds a static map of timestamps keyed by any object, next to two static key-taking methods.
 */
package com.ei.spidengine.utils;

import java.util.HashMap;

public class SpidPerformanceWatcher {
    private static HashMap<Object, Long> timestamps = new HashMap<>();

    public static void resetTimestamp(Object key) {
    }

    public static void logPerformance(String message, Object key) {
    }
}
