/*
 * Maps the game Activity's resume, pause and destroy to AppLifecycle's foreground, background and
 * destroy calls.
 */
package com.jaltalor.support;

import com.jaltalor.lifecycle.AppLifecycle;

/**
 * 游戏 Activity 的生命周期转给 AppLifecycle
 */
public class LifecycleHelper {

    public void onResume() {
        AppLifecycle.onForeground();
    }

    public void onPause() {
        AppLifecycle.enterBackground();
    }

    public void onDestroy() {
        AppLifecycle.destroy();
    }
}
