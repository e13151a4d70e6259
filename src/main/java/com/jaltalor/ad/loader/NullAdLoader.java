/*
 * Loader with no ad and a null type: start at once reports NO_AD to the listener, and stop has
 * nothing to release.
 */
package com.jaltalor.ad.loader;

/**
 * 空加载器：立即以 NO_AD 失败，让队列继续
 */
public class NullAdLoader extends AdLoader {

    public NullAdLoader() {
        super(null, false);
    }

    @Override
    public void start() {
        listener.onError(this, FailReason.NO_AD);
    }

    @Override
    public void stop() {
        // Holds no ad: nothing to release.
    }
}
