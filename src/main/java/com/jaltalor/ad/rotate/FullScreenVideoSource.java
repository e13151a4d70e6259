/*
 * Singleton rotating pool for full-screen video keys, with its name from StringDecoder; setItems
 * only forwards to RotatingPool.
 */
package com.jaltalor.ad.rotate;

import com.StringDecoder;

public class FullScreenVideoSource extends RotatingPool {

    private static final String SOURCE_NAME = StringDecoder.decode(new byte[]{}, "");
    private static final FullScreenVideoSource INSTANCE = new FullScreenVideoSource();

    private FullScreenVideoSource() {
        super(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public void setItems(String[] items) {
        super.setItems(items);
    }

    public static FullScreenVideoSource getInstance() {
        return INSTANCE;
    }

}
