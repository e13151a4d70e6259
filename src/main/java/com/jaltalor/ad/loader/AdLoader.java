/*
 * Base for a loader that its owner starts and stops, and that reports progress through one
 * Listener. The listener defaults to a shared no-op, and setListener maps null back to it, so
 * subclasses call listener without a null check. tag always equals adType; cached is only stored
 * here.
 */
package com.jaltalor.ad.loader;

import com.jaltalor.ad.AdEvent;

/**
 * 广告加载器
 */
public abstract class AdLoader {

    /** 加载失败原因 */
    public enum FailReason {
        NO_AD, AD_ERROR, LOAD_FAILED, BUSY
    }

    /** 加载器事件 */
    public interface Listener {
        default void onLoaded(AdLoader loader) {}
        default void onShown(AdLoader loader) {}
        default void onClosed(AdLoader loader) {}
        default void onFinished(AdLoader loader) {}
        default void onError(AdLoader loader, FailReason reason) {}
    }

    private static final Listener NO_LISTENER = new Listener() {};

    public final AdEvent adType;
    public final AdEvent tag;
    public final boolean cached;
    /**
     * volatile so a listener set on one thread is seen by SDK callbacks that run on another.
     */
    protected volatile Listener listener = NO_LISTENER;

    protected AdLoader(AdEvent adType, boolean cached) {
        this.adType = adType;
        this.tag = adType;
        this.cached = cached;
    }

    public void setListener(Listener listener) {
        this.listener = listener != null ? listener : NO_LISTENER;
    }

    public abstract void start();

    public abstract void stop();
}
