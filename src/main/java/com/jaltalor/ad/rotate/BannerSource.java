/*
 * Singleton rotating pool whose name comes from StringDecoder; setItems just forwards to
 * RotatingPool.
 */
package com.jaltalor.ad.rotate;

import com.StringDecoder;

public class BannerSource extends RotatingPool {
    private static final String SOURCE_NAME = StringDecoder.decode(new byte[]{}, "");

    /**
     * Created eagerly at class initialization, after SOURCE_NAME, because static fields initialize
     * in declaration order.
     */
    private static final BannerSource INSTANCE = new BannerSource();

    private BannerSource() {
        super(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public void setItems(String[] items) {
        super.setItems(items);
    }

    public static BannerSource getInstance() {
        return INSTANCE;
    }
}
