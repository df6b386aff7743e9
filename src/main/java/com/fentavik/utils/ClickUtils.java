package com.fentavik.utils;

import android.os.SystemClock;

public class ClickUtils {

    private static long lastClickTime;

    /**
     * True when the previous accepted click was under half a second ago; the tap is then dropped.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
