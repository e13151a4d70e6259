/*
 * Singleton rotating pool of splash keys. nextAd takes the next key and wraps it in a new
 * SplashAd, or returns null when the key is null or zero-length. Every call builds a new object,
 * so two calls never share an ad.
 */
package com.jaltalor.ad.rotate;

import android.text.TextUtils;

import com.StringDecoder;
import com.jaltalor.ad.slot.SplashAd;

public class SplashSource extends RotatingPool {
    private static final String SOURCE_NAME = StringDecoder.decode(new byte[]{}, "");

    private static final SplashSource INSTANCE = new SplashSource();

    private SplashSource() {
        super(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public void setItems(String[] items) {
        super.setItems(items);
    }

    public static SplashSource getInstance() {
        return INSTANCE;
    }

    public SplashAd nextAd() {
        String key = next();
        if (TextUtils.isEmpty(key)) {
            return null;
        } else {
            return new SplashAd(key);
        }
    }
}
