package com.garsavel.laboratory.util;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 防止重复点击
 */
public class AntiShakeUtils {

    private static final long INTERVAL = 1000;

    private static final Map<View, Long> lastClicks = new WeakHashMap<>();

    /**
     * A click on the same view within INTERVAL ms of its last accepted click is invalid.
     */
    public static boolean isInvalidClick(View target) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(target);
        if (last != null && now - last < INTERVAL) {
            return true;
        }
        lastClicks.put(target, now);
        return false;
    }
}
