/*
 * Singleton AdPool that builds one NativeExpressAd per key. An item may stay pooled only while it
 * is not expired, meaning at most 30 minutes since load. It counts as ready only when its state is
 * LOADED and it was loaded under 5 minutes ago.
 */
package com.jaltalor.ad.rotate;

import com.StringDecoder;
import com.jaltalor.ad.slot.NativeExpressAd;

public class NativeAdPool extends AdPool<NativeExpressAd> {

    private static final String SOURCE_NAME = StringDecoder.decode(new byte[]{}, "");
    private static final NativeAdPool INSTANCE = new NativeAdPool();

    private NativeAdPool() {
        super(StringDecoder.decode(new byte[]{}, ""), 9, 2, 3, 1);
    }

    public static NativeAdPool getInstance() {
        return INSTANCE;
    }

    @Override
    protected NativeExpressAd createItem(String key) {
        return new NativeExpressAd(key);
    }

    @Override
    protected boolean canPool(NativeExpressAd item) {
        return !item.isExpired();
    }

    /**
     * For example, a loaded ad that is 7 minutes old is not ready, yet it can still stay in the
     * pool.
     */
    @Override
    protected boolean isReady(NativeExpressAd ad) {
        return ad.isLoaded() && ad.isFresh();
    }
}
