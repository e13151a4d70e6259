package com.jaltalor.ad.rotate;

import com.StringDecoder;

public class SecondaryPool extends RotatingPool {
    private static final String SOURCE_NAME = StringDecoder.decode(new byte[]{}, "");

    private static final SecondaryPool INSTANCE = new SecondaryPool();

    private SecondaryPool() {
        super(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public void setItems(String[] items) {
        super.setItems(items);
    }

    public static SecondaryPool getInstance() {
        return INSTANCE;
    }
}
