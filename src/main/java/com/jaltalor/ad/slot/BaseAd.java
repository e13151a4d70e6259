/*
 * Base for one ad slot keyed by adId; subclasses do the SDK load and destroy. AdHandler stamps
 * loadTime and forwards load results to the ItemCallback. EventListener updates showState, stamps
 * showTime and forwards show events to the AdListener. The two callbacks are stored in separate
 * fields, so a caller can keep a load callback and a show listener registered at once. A later
 * setListener call of the same kind replaces the earlier one.
 */
package com.jaltalor.ad.slot;

import com.StringDecoder;
import com.jaltalor.common.LogUtils;
import com.jaltalor.lifecycle.TaskRunner;

/**
 * 广告位基类
 */
public abstract class BaseAd {

    public enum AdState {
        IDLE, LOADING, LOADED, FAILED, WAIT_SHOW, CANCELLED, SHOWING, FINISHED, DESTROYED
    }

    /** 加载结果回调 */
    public interface ItemCallback {
        void onLoaded(String adId);

        void onLoadFailed(String adId);
    }

    /** 展示事件回调 */
    public interface AdListener {
        default void onAdReady(String requestId) {}
        default void onAdShow(String requestId) {}
        default void onAdExpose(String requestId) {}
        default void onAdError(String requestId) {}
        default void onAdClose(String requestId) {}
        default void onAdClick(String requestId) {}
        default void onAdReward(String requestId) {}
    }

    protected final String adId;
    /**
     * Subclasses drive state; showState is set only by EventListener. isReady and isShowing read
     * state alone.
     */
    protected volatile AdState state = AdState.IDLE;
    protected long loadTime = 0;
    protected long showTime = 0;
    protected boolean isSupportCloseBtn = false;
    protected volatile AdState showState = AdState.IDLE;

    /**
     * volatile so a callback set on one thread is seen by SDK callbacks on another.
     */
    private volatile ItemCallback itemCallback;
    private volatile AdListener adListener;

    protected final AdHandler adHandler = new AdHandler();
    protected final EventListener eventListener = new EventListener();

    protected BaseAd(String adId) {
        this.adId = adId;
    }

    public abstract void load();

    public abstract void destroy();

    public void setCallback(ItemCallback callback) {
        this.itemCallback = callback;
    }

    /**
     * The overload is chosen by the argument's static type. A bare null literal is ambiguous and
     * will not compile; use setCallback(null) to clear the load callback.
     */
    public void setListener(ItemCallback callback) {
        setCallback(callback);
    }

    public void setListener(AdListener listener) {
        this.adListener = listener;
    }

    // Destroys the ad on the main looper, never inside the SDK callback that asked for it.
    public void release() {
        TaskRunner.postToMain(this::destroy);
    }

    /**
     * True for LOADED, WAIT_SHOW and SHOWING. IDLE, LOADING, FAILED, CANCELLED, FINISHED and
     * DESTROYED give false.
     */
    public boolean isReady() {
        return state == AdState.LOADED || state == AdState.WAIT_SHOW || state == AdState.SHOWING;
    }

    public boolean isShowing() {
        return state == AdState.SHOWING;
    }

    public String getTypeName() {
        return getClass().getSimpleName();
    }

    /** 加载事件：转给 ItemCallback */
    protected class AdHandler {
        public void onLoadRequested(String id) {
            LogUtils.v(StringDecoder.decode(new byte[]{}, "") + id);
        }

        public void onLoadStarted(String id) {
            LogUtils.v(StringDecoder.decode(new byte[]{}, "") + id);
        }

        public void onLoaded(String id) {
            loadTime = System.currentTimeMillis();
            // The volatile field is copied to a local first, so a concurrent replacement cannot
            // slip in between the null check and the call.
            ItemCallback callback = itemCallback;
            if (callback != null) {
                callback.onLoaded(id);
            }
        }

        public void onLoadFailed(String id) {
            ItemCallback callback = itemCallback;
            if (callback != null) {
                callback.onLoadFailed(id);
            }
        }
    }

    /** 展示事件：转给 AdListener */
    protected class EventListener {
        /**
         * A show request is passed on as onAdReady.
         */
        public void onShowRequested(String id) {
            showState = AdState.WAIT_SHOW;
            AdListener listener = adListener;
            if (listener != null) listener.onAdReady(id);
        }

        /**
         * Show finished becomes onAdShow, while the later onShown becomes onAdExpose and records
         * showTime.
         */
        public void onShowFinished(String id) {
            AdListener listener = adListener;
            if (listener != null) listener.onAdShow(id);
        }

        public void onShown(String id) {
            showTime = System.currentTimeMillis();
            showState = AdState.SHOWING;
            AdListener listener = adListener;
            if (listener != null) listener.onAdExpose(id);
        }

        public void onClicked(String id) {
            AdListener listener = adListener;
            if (listener != null) listener.onAdClick(id);
        }

        public void onClosed(String id) {
            showState = AdState.FINISHED;
            AdListener listener = adListener;
            if (listener != null) listener.onAdClose(id);
        }

        /**
         * A cancelled show is reported to the listener as onAdError.
         */
        public void onShowCancelled(String id) {
            showState = AdState.CANCELLED;
            AdListener listener = adListener;
            if (listener != null) listener.onAdError(id);
        }

        public void onRewarded(String id) {
            AdListener listener = adListener;
            if (listener != null) listener.onAdReward(id);
        }
    }
}
