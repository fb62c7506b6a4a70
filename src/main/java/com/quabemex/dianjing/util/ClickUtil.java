/*
 * Debounces repeated actions with one app-wide timestamp, so calls from any screen share the same
 * 500 ms window.
 */
package com.quabemex.dianjing.util;

import android.os.SystemClock;

/**
 * 防止短时间内重复触发
 */
public class ClickUtil {

    /** 两次触发的最短间隔（毫秒） */
    private static final long MIN_INTERVAL = 500;

    private static long lastClickTime = -1;

    /** 距上一次调用不足 MIN_INTERVAL 时返回 true */
    public static synchronized boolean isFastDoubleClick() {
        // elapsedRealtime is monotonic, so changing the wall clock cannot affect the check.
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime >= 0 && now - lastClickTime < MIN_INTERVAL;
        // Updated on every call, even a fast one, so taps every 300 ms keep returning true.
        lastClickTime = now;
        return fast;
    }
}
