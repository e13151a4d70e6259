/*
 * Singleton AdPool that builds one RewardVideoAd per key. It accepts every item into the pool and
 * treats every item as ready, with no check on state or age.
 */
package com.jaltalor.ad.rotate;

import com.StringDecoder;
import com.jaltalor.ad.slot.RewardVideoAd;

public class RewardVideoPool extends AdPool<RewardVideoAd> {

    private static final String SOURCE_NAME = StringDecoder.decode(new byte[]{}, "");
    private static final RewardVideoPool INSTANCE = new RewardVideoPool();

    private RewardVideoPool() {
        super(StringDecoder.decode(new byte[]{}, ""), 3, 0, 8, 3);
    }

    public static RewardVideoPool getInstance() {
        return INSTANCE;
    }

    @Override
    protected RewardVideoAd createItem(String key) {
        return new RewardVideoAd(key);
    }

    @Override
    protected boolean canPool(RewardVideoAd item) {
        return true;
    }

    @Override
    protected boolean isReady(RewardVideoAd ad) {
        return true;
    }
}
