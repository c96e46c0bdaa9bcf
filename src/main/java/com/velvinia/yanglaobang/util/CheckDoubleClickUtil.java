/*
 * Throttles clicks app-wide through one static timestamp shared by every caller.
 */
package com.velvinia.yanglaobang.util;

import android.os.SystemClock;

public class CheckDoubleClickUtil {
    private static final long INTERVAL = 500;
    private static long lastClickTime = -1;

    /**
     * 距上一次点击不到500毫秒即为重复点击
     */
    public static boolean isDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        long delta = time - lastClickTime;
        // The first call, while the time is still -1, is never a repeat.
        boolean doubleClick = lastClickTime >= 0 && delta >= 0 && delta < INTERVAL;
        // Updated even for rejected clicks, so tapping every 300 ms keeps being rejected.
        lastClickTime = time;
        return doubleClick;
    }
}
