/*
 * Shows up to count splash ads in a row, starting each one only after the previous one closes or
 * fails. An error moves on to the next splash from SplashSource, and one show is used up only
 * after as many errors in a row as the source has entries. When no shows remain, it hands over to
 * AdManager's full-screen video. onFinished sets the count to zero without loading another ad.
 */
package com.jaltalor.ad.schedule;

import com.StringDecoder;
import com.jaltalor.ad.AdManager;
import com.jaltalor.ad.handler.ViewAdHandler;
import com.jaltalor.ad.loader.AdLoader;
import com.jaltalor.ad.loader.ViewAdLoader;
import com.jaltalor.ad.rotate.SplashSource;
import com.jaltalor.ad.slot.SplashAd;
import com.jaltalor.common.LogUtils;
import com.jaltalor.lifecycle.AppLifecycle;

/**
 * 广告频次控制器
 * <p>
 * 注：若失败次数足够多，则逐个刷新
 */
public class AdFrequencyLimiter {
    // 连续失败次数
    private int failCount = 0;

    // 剩余广告次数
    private int remainingAds;

    public AdFrequencyLimiter(int count) {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + count);
        remainingAds = count;
    }

    // 超过总时长则不投放广告
    public void load() {
        // Past 20,000 ms of elapsed time nothing loads, not even the full-screen fallback.
        if (AppLifecycle.getElapsedTime() <= 20000) {
            loadNext();
        }
    }

    private void loadNext() {
        if (remainingAds > 0) {
            // Each call takes the next splash, so retries after errors move through the source.
            SplashAd ad = SplashSource.getInstance().nextAd();

            ViewAdLoader loader = new ViewAdLoader(ad, new ViewAdHandler());
            loader.setListener(listener);
            loader.start();
        } else {
            // 开屏次数用完后加载全屏视频
            AdManager.getInstance().loadFullScreenVideo();
        }
    }

    private final AdLoader.Listener listener = new AdLoader.Listener() {
        @Override
        public void onClosed(AdLoader loader) {
            // A close counts as a success: it clears the error streak and uses up one show.
            failCount = 0;
            remainingAds--;

            loadNext();
        }

        @Override
        public void onFinished(AdLoader loader) {
            // 宣布结束，不再刷新广告
            remainingAds = 0;
        }

        @Override
        public void onError(AdLoader loader, AdLoader.FailReason error) {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + error
                    + StringDecoder.decode(new byte[]{}, "")
                    + failCount);
            // With a source of 3, the third error in a row uses up one show; each error still
            // retries through loadNext. With an empty source, every error uses up a show.
            if (++failCount >= SplashSource.getInstance().size()) {
                failCount = 0;
                remainingAds--;
            }

            loadNext();
        }
    };
}
