/*
 * Adds a release delay and an inner Callback that turns ad events into Listener calls. Shown stays
 * shown, and complete becomes loaded followed by closed. A click becomes finished, and a failure
 * becomes error with its reason. Ready is dropped.
 */
package com.jaltalor.ad.loader;

import com.jaltalor.ad.AdEvent;

/**
 * 带回调转发的广告加载器
 */
public abstract class BaseAdHandler extends AdLoader {

    /** 展示后多久释放广告（秒），负数为不自动释放 */
    protected final int releaseDelay;

    protected final Callback callback = new Callback();

    protected BaseAdHandler(AdEvent adType, int releaseDelay, boolean cached) {
        super(adType, cached);
        this.releaseDelay = releaseDelay;
    }

    /** 把广告事件转给 AdLoader.Listener */
    protected class Callback {
        public void onReady(AdLoader loader) {
            // Ready is only a step towards showing; nothing to pass on.
        }

        public void onShown(AdLoader loader) {
            listener.onShown(loader);
        }

        /**
         * The order is fixed: listeners always receive onLoaded before onClosed for the same
         * loader.
         */
        public void onComplete(AdLoader loader) {
            listener.onLoaded(loader);
            listener.onClosed(loader);
        }

        public void onClicked(AdLoader loader) {
            listener.onFinished(loader);
        }

        public void onFailed(AdLoader loader, FailReason reason) {
            listener.onError(loader, reason);
        }
    }
}
