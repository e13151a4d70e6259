/*
 * Forwards start and stop to AppLifecycle's foreground and background notices.
 */
package com.jaltalor.lifecycle;

/**
 * 前后台切换的转发
 */
public final class ActivityMonitor {

    public static void start() {
        AppLifecycle.notifyForeground();
    }

    public static void stop() {
        AppLifecycle.notifyBackground();
    }
}
