/*
 * Keeps the ad switches and numbers in static volatile fields, which only update writes and the
 * nested getters read. It also keeps a consent flag in preferences. update copies fields from the
 * config data and treats an on/off field as on only when it is exactly 1, so 0, 2 or -1 all mean
 * off.
 */
package com.jaltalor.adconfig;

import com.jaltalor.common.AppUtils;

/**
 * 把后台配置应用到各广告开关
 */
public final class DataUpdater {

    private static final String CONSENT_KEY = "privacy_consent";

    /** 隐私协议同意状态（保存在 prefs） */
    public static final Consent consent = new Consent();

    public static final class Consent {
        public boolean isAccepted() {
            return AppUtils.getBoolPref(CONSENT_KEY);
        }

        public void accept() {
            AppUtils.setBoolPref(CONSENT_KEY, true);
        }
    }

    /** 开屏 */
    public static final class SplashConfig {
        /**
         * enabled has package access, so only code in this package, such as update, sets it; count
         * is public.
         */
        static volatile boolean enabled;
        public static volatile int count;

        public static boolean isEnabled() {
            return enabled;
        }
    }

    /** 悬浮图标 */
    public static final class InterstitialConfig {
        static volatile boolean enabled;
        public static volatile int intervalSeconds;

        public static boolean isEnabled() {
            return enabled;
        }
    }

    /** 横幅 */
    public static final class BannerConfig {
        static volatile boolean enabled;
        public static volatile int intervalSeconds;

        public static boolean isEnabled() {
            return enabled;
        }
    }

    /** 全屏广告与插屏抽样 */
    public static final class AbTestConfig {
        static volatile boolean enabled;
        static volatile boolean preloadEnabled;
        public static volatile int sampleInterval;

        public static boolean isEnabled() {
            return enabled;
        }

        public static boolean isPreloadEnabled() {
            return preloadEnabled;
        }

        // Sampling is on when an interval is given.
        public static boolean isSampleHit() {
            // Example: 30 gives true; 0 or -5 gives false.
            return sampleInterval > 0;
        }
    }

    /**
     * Fields are written one by one, so another thread can read a mix of old and new values while
     * this runs. A null config or null data throws NullPointerException.
     */
    public static void update(AdConfig config) {
        AdConfig.Data d = config.data;
        SplashConfig.enabled = d.c03 == 1;
        SplashConfig.count = d.c04;
        InterstitialConfig.enabled = d.c05 == 1;
        InterstitialConfig.intervalSeconds = d.c06;
        BannerConfig.enabled = d.c08 == 1;
        BannerConfig.intervalSeconds = d.c09;
        AbTestConfig.enabled = d.c10 == 1;
        AbTestConfig.preloadEnabled = d.c12 == 1;
        AbTestConfig.sampleInterval = d.c14;
    }
}
