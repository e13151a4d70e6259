/*
 * Starts the analytics SDK at most once per process, guarded by a synchronized flag. It also turns
 * config results and returns to an Activity into text events for AppLifecycle, such as "back
 * MainActivity" built from the class's simple name.
 */
package com.jaltalor.stats;

import android.app.Activity;

import com.jaltalor.adconfig.AdConfig;
import com.jaltalor.analysis.UMAnalysis;
import com.jaltalor.game.App;
import com.jaltalor.lifecycle.AppLifecycle;

/**
 * 统计：启动统计 SDK，并把事件交给 AppLifecycle 的跟踪
 */
public final class StatsUpdater {
    private static boolean started = false;

    public static synchronized void init() {
        if (!started) {
            started = true;
            new UMAnalysis().init(App.getContext());
        }
    }

    public static void update(AdConfig config) {
        AppLifecycle.trackEvent("config " + config.code);
    }

    public static void reportBack(Activity activity) {
        AppLifecycle.trackEvent("back " + activity.getClass().getSimpleName());
    }
}
