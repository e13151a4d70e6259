/*
 * Refreshes native ads from NativeAdPool on a timer: the first request comes after delaySeconds,
 * and another comes intervalSeconds after each close or error. A request needs the interval to
 * have passed, using a 95% margin, and the app to be active. Otherwise it registers a foreground
 * listener that removes itself and retries. Each ad's handler depends on whether the ad is present
 * and unexpired. The loader is started on the main thread, while requestAd itself runs from
 * TaskRunner's delayed callback.
 */
package com.jaltalor.ad.schedule;

import com.StringDecoder;
import com.jaltalor.ad.handler.DefaultAdHandler;
import com.jaltalor.ad.handler.NativeAdHandler;
import com.jaltalor.ad.handler.NativeExpressAdHandler;
import com.jaltalor.ad.loader.AdLoader;
import com.jaltalor.ad.loader.NativeAdLoader;
import com.jaltalor.ad.rotate.NativeAdPool;
import com.jaltalor.ad.slot.NativeExpressAd;
import com.jaltalor.common.LogUtils;
import com.jaltalor.lifecycle.AppLifecycle;
import com.jaltalor.lifecycle.TaskRunner;

/**
 * 定时广告刷新器
 */
public class TimedAdLoader {
    private final int delaySeconds;
    // 广告刷新间隔（秒）
    private final int intervalSeconds;
    // 上次广告加载时间
    private long lastLoadTime = 0;

    public TimedAdLoader(int delaySeconds, int intervalSeconds) {
        this.delaySeconds = delaySeconds;
        this.intervalSeconds = intervalSeconds;
    }

    public void start() {
        scheduleAfter(delaySeconds);
    }

    // 一定秒数后展示广告
    private void scheduleAfter(int seconds) {
        TaskRunner.executeDelayedSeconds(this::requestAd, seconds);
    }

    // 请求广告并监听广告状态
    private void requestAd() {
        if (isIntervalElapsed()) {
            if (AppLifecycle.isActive()) {
                lastLoadTime = System.currentTimeMillis();
                // The ad may be null; createHandler covers that case.
                NativeExpressAd ad = NativeAdPool.getInstance().acquire();

                LogUtils.i(StringDecoder.decode(new byte[]{}, "") + ad);

                final NativeAdLoader loader = new NativeAdLoader(ad, createHandler(ad), 7);
                loader.setListener(loadListener);
                // Start is posted to the main thread instead of running inside the delayed
                // callback.
                TaskRunner.postToMain(loader::start);
            } else {
                AppLifecycle.addListener(foregroundListener);
            }
        }
    }

    // 根据广告有效性选择处理器
    private NativeAdHandler createHandler(NativeExpressAd ad) {
        // A non-null, unexpired ad gets the express handler; a null or expired ad gets the default
        // handler.
        if (ad != null && !ad.isExpired()) {
            return new NativeExpressAdHandler();
        } else {
            return new DefaultAdHandler();
        }
    }

    // 判断是否超过广告间隔
    private boolean isIntervalElapsed() {
        // Same margin as CachedAdLoader: a 20-second interval needs 19,000 ms, and a lastLoadTime
        // of 0 lets the first request through.
        double marginInMillis = intervalSeconds * 1000L * 0.95;
        return System.currentTimeMillis() - lastLoadTime >= marginInMillis;
    }

    private final AppLifecycle.Listener foregroundListener = new AppLifecycle.Listener() {
        @Override
        public void onForeground() {
            // Removed before retrying so one foreground event triggers one request; requestAd may
            // add it again.
            AppLifecycle.removeListener(foregroundListener);
            requestAd();
        }
    };

    /**
     * Only close and error are handled, and both reschedule, so a loader that reports neither
     * stops further refreshes.
     */
    private final AdLoader.Listener loadListener = new AdLoader.Listener() {
        @Override
        public void onClosed(AdLoader loader) {
            LogUtils.d(StringDecoder.decode(new byte[]{}, ""));
            scheduleAfter(intervalSeconds);
        }

        @Override
        public void onError(AdLoader loader, AdLoader.FailReason error) {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + error);
            scheduleAfter(intervalSeconds);
        }
    };
}
