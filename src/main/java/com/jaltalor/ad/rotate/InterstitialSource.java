/*
 * Provides the single eagerly created source of interstitial ad keys. createAd takes the next key
 * from the inherited rotation and wraps it in an InterstitialAd. It returns null when that key is
 * null or empty. setItems only delegates to RotatingPool.
 */
package com.jaltalor.ad.rotate;

import android.text.TextUtils;

import com.StringDecoder;
import com.jaltalor.ad.slot.InterstitialAd;

public class InterstitialSource extends RotatingPool {

    private static final String SOURCE_NAME = StringDecoder.decode(new byte[]{}, "");
    private static final InterstitialSource INSTANCE = new InterstitialSource();

    private InterstitialSource() {
        super(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public void setItems(String[] items) {
        super.setItems(items);
    }

    public static InterstitialSource getInstance() {
        return INSTANCE;
    }

    public InterstitialAd createAd() {
        String key = this.next();
        // TextUtils.isEmpty covers both null and "", so no ad is built without a key.
        return TextUtils.isEmpty(key) ? null : new InterstitialAd(key);
    }

}
