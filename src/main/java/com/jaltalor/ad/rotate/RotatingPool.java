/*
 * Hands out strings from a replaceable array in round-robin order. setItems swaps in the array and
 * takes the start position from the clock, and next returns the current item and then advances the
 * position, wrapping back to zero at the end.
 */
package com.jaltalor.ad.rotate;

import com.StringDecoder;
import com.jaltalor.common.LogUtils;
import com.jaltalor.common.StringArrays;

public class RotatingPool {
    private String[] items = new String[0];
    private int index = 0;
    public final String name;

    protected RotatingPool(String name) {
        this.name = name;
    }

    protected void setItems(String[] items) {
        LogUtils.info(name + StringDecoder.decode(new byte[]{}, "") + StringArrays.formatArray(items));
        this.items = items;
        randomizeIndex();
    }

    private void randomizeIndex() {
        if (items.length != 0) {
            // The start position is the clock in milliseconds modulo the length, so 1001 ms with 3
            // items starts at index 1.
            index = (int) (System.currentTimeMillis() % items.length);
        }
    }

    public int size() {
        return items.length;
    }

    protected boolean isEmpty() {
        return 0 == items.length;
    }

    protected int nextIndex() {
        if (0 == items.length) {
            return 0;
        } else {
            int temp = index;
            index = ++index % items.length;
            return temp;
        }
    }

    private String getItem(int position) {
        return items[position];
    }

    protected String next() {
        return 0 == items.length ? null : getItem(nextIndex());
    }
}
