/*
 * Gives each rotation source its list of ad IDs from one AdData, then starts the splash,
 * interstitial and banner schedulers once a view exists. A single shared instance holds an
 * initialized flag that start sets through init before showWhenReady checks it. start also
 * registers a lifecycle listener whose onReturn asks for a reward video. Full-screen and reward
 * requests go into the shared AdLoadQueue, and only when the AbTest config is enabled. When splash
 * is disabled, a full-screen video is requested in its place.
 */
package com.jaltalor.ad;

import com.StringDecoder;
import com.jaltalor.ad.config.AdConfig;
import com.jaltalor.ad.config.AdSlot;
import com.jaltalor.ad.rotate.BannerSource;
import com.jaltalor.ad.rotate.FloatIconSource;
import com.jaltalor.ad.rotate.FullScreenVideoSource;
import com.jaltalor.ad.rotate.InterstitialSource;
import com.jaltalor.ad.rotate.NativeAdPool;
import com.jaltalor.ad.rotate.RewardVideoPool;
import com.jaltalor.ad.rotate.SplashSource;
import com.jaltalor.ad.schedule.AdFrequencyLimiter;
import com.jaltalor.ad.schedule.AdLoadQueue;
import com.jaltalor.ad.schedule.CachedAdLoader;
import com.jaltalor.ad.schedule.TimedAdLoader;
import com.jaltalor.adconfig.AdData;
import com.jaltalor.adconfig.DataUpdater;
import com.jaltalor.common.LogUtils;
import com.jaltalor.lifecycle.AppLifecycle;

/**
 * 广告
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    /**
     * Volatile, so a showWhenReady call on another thread sees the true written at the end of
     * init.
     */
    private volatile boolean initialized = false;

    // 广告回前台监听器
    private static final AppLifecycle.Listener adListener = new AppLifecycle.Listener() {
        @Override
        public void onReturn() {
            // Registered only by start, so reward videos are requested on return only after start
            // has run.
            AdManager.getInstance().loadRewardVideo();
        }
    };

    /**
     * Shared queue for full-screen and reward slots and for any non-empty AdConfig given to
     * addLoadTask.
     */
    AdLoadQueue loaders = new AdLoadQueue();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return instance;
    }

    // 初始化
    public void init(AdData config) {
        LogUtils.d(StringDecoder.decode(new byte[]{}, ""));

        // Each ID list from the config goes to its matching source; config must be non-null or the
        // first field read throws.
        NativeAdPool.getInstance().setItems(config.ysIds);
        RewardVideoPool.getInstance().setItems(config.jlIds);
        BannerSource.getInstance().setItems(config.hfIds);
        SplashSource.getInstance().setItems(config.kpIds);
        FullScreenVideoSource.getInstance().setItems(config.qpIds);
        InterstitialSource.getInstance().setItems(config.cpIds);
        FloatIconSource.getInstance().setItems(config.xftbIds);

        // Set only after every source has its IDs, so showWhenReady does nothing until all of them
        // are filled.
        initialized = true;
    }

    // 根据配置的广告id初始化广告
    public void start(AdData config) {
        LogUtils.d(StringDecoder.decode(new byte[]{}, ""));

        // init must come first because showWhenReady does nothing while initialized is false.
        init(config);
        showWhenReady();
        // 注册监听
        AppLifecycle.addListener(adListener);
    }

    // 初始化后展示广告
    public void showWhenReady() {
        // Needs both a current view and a finished init; otherwise nothing is scheduled and a
        // later call must try again.
        if (AppLifecycle.getCurrentView() != null && initialized) {
            loadSplash();
            loadInterstitial();
            loadBanner();
        }
    }

    // 加载开屏
    public void loadSplash() {
        if (DataUpdater.SplashConfig.isEnabled()) {
            new AdFrequencyLimiter(DataUpdater.SplashConfig.count).load();
        } else {
            loadFullScreenVideo();
        }
    }

    // 加载插屏
    public void loadInterstitial() {
        if (DataUpdater.InterstitialConfig.isEnabled()) {
            // The first interstitial request comes after 10 seconds, then repeats at the
            // configured interval.
            new CachedAdLoader(10, DataUpdater.InterstitialConfig.intervalSeconds).start();
        }
    }

    // 加载横幅
    public void loadBanner() {
        if (DataUpdater.BannerConfig.isEnabled()) {
            // The first banner request comes after 20 seconds, then repeats at the configured
            // interval.
            new TimedAdLoader(20, DataUpdater.BannerConfig.intervalSeconds).start();
        }
    }

    // 是否已经有激励视频了
    public boolean hasRewardCached() {
        return RewardVideoPool.getInstance().size() > 0;
    }

    public void addLoadTask(AdConfig load) {
        // Empty configs are skipped, so the queue never gets a task with nothing to load.
        if (!load.isEmpty()) {
            loaders.enqueueAll(load);
        }
    }

    // 加载全屏视频
    public void loadFullScreenVideo() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, ""));
        // Remaining splash wait, given as the slot's second argument; for example, 3,000 ms
        // elapsed gives 7,000.
        int waitMs = getRemainingWaitMs();
        // 是否已启用广告
        if (DataUpdater.AbTestConfig.isEnabled()) {
            loaders.enqueue(AdSlot.create(StringDecoder.decode(new byte[]{}, ""), waitMs));
        }
    }

    // 加载激励视频
    public void loadRewardVideo() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, ""));
        if (DataUpdater.AbTestConfig.isEnabled()) {
            // A fixed 1000 is passed here, unlike the computed wait used for full-screen video.
            loaders.enqueue(AdSlot.create(StringDecoder.decode(new byte[]{}, ""), 1000));
        }
    }

    // 计算预留的开屏等待时间
    public int getRemainingWaitMs() {
        long elapsed = AppLifecycle.getElapsedTime();
        // Clamped at zero: 4,000 ms elapsed gives 6,000, and 12,000 gives 0; the cast cannot
        // overflow because the result is below 10,000.
        return (elapsed >= 10000) ? 0 : (int) (10000 - elapsed);
    }
}
