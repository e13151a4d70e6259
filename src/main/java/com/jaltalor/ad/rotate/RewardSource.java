package com.jaltalor.ad.rotate;

import com.StringDecoder;

public class RewardSource extends RotatingPool {

    private static final String SOURCE_NAME = StringDecoder.decode(new byte[]{}, "");
    private static final RewardSource INSTANCE = new RewardSource();

    private RewardSource() {
        super(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public void setItems(String[] items) {
        super.setItems(items);
    }

    public static RewardSource getInstance() {
        return INSTANCE;
    }

}
