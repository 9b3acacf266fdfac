/*
 * Rejects a click on a View that comes within the interval after that View's last accepted click.
 * Times are kept in a weak map, so released Views drop out.
 */
package com.cyrotro.ecp.utils.util;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 防止重复点击：同一个 View 在间隔内的再次点击视为无效
 */
public class AntiShakeUtils {
    //默认间隔（毫秒）
    private static final long DEFAULT_INTERVAL = 1000;
    private static final Map<View, Long> lastClickTimes = new WeakHashMap<>();

    public static boolean isInvalidClick(View view) {
        return isInvalidClick(view, DEFAULT_INTERVAL);
    }

    public static boolean isInvalidClick(View view, long interval) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClickTimes.get(view);
        // Rejected clicks do not reset the time: with 1000 ms, clicks at 0, 600 and 1000 ms are
        // valid, invalid and valid.
        if (last != null && now - last < interval) {
            return true;
        }
        lastClickTimes.put(view, now);
        return false;
    }
}
