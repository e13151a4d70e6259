/*
 * Names the four ad kinds, each with a lowercase event string; AdLoader stores one of them as both
 * its type and its tag.
 */
package com.jaltalor.ad;

/**
 * 广告事件类型
 */
public enum AdEvent {
    NATIVE("native"),
    INTERSTITIAL("interstitial"),
    REWARD_VIDEO("reward_video"),
    SPLASH("splash");

    public final String eventName;

    AdEvent(String eventName) {
        this.eventName = eventName;
    }
}
