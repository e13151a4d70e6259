/*
 * Singleton rotating pool of float icon keys. createAd takes the next key and wraps it in a new
 * FloatIconAd. setItems only forwards to the parent.
 */
package com.jaltalor.ad.rotate;

import android.text.TextUtils;

import com.StringDecoder;
import com.jaltalor.ad.slot.FloatIconAd;

public class FloatIconSource extends RotatingPool {

    private static final String SOURCE_NAME = StringDecoder.decode(new byte[]{}, "");
    private static final FloatIconSource INSTANCE = new FloatIconSource();

    private FloatIconSource() {
        super(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public void setItems(String[] items) {
        super.setItems(items);
    }

    public static FloatIconSource getInstance() {
        return INSTANCE;
    }

    public FloatIconAd createAd() {
        String key = this.next();
        // TextUtils.isEmpty treats null and zero-length alike, so callers must handle a null ad
        // when the pool yields no usable key.
        return TextUtils.isEmpty(key) ? null : new FloatIconAd(key);
    }

}
