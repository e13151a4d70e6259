/*
 * Holds the ad-unit id lists for seven ad kinds, each starting as its own empty array. merge
 * overwrites a list only when the other object's list is non-empty and stores a clone of it, so
 * copy gives an object that shares no array with its source. isEqual compares all seven lists
 * element by element, and isEmpty compares against a fresh instance.
 */
package com.jaltalor.adconfig;

import java.util.Arrays;

/**
 * 各类广告位 id
 */
public class AdData {
    /** 原生 */
    public String[] ysIds = new String[0];
    /** 激励视频 */
    public String[] jlIds = new String[0];
    /** 横幅 */
    public String[] hfIds = new String[0];
    /** 开屏 */
    public String[] kpIds = new String[0];
    /** 全屏视频 */
    public String[] qpIds = new String[0];
    /** 插屏 */
    public String[] cpIds = new String[0];
    /** 悬浮图标 */
    public String[] xftbIds = new String[0];

    /**
     * Merging into a fresh instance clones every non-empty list; empty lists stay the new object's
     * own empty arrays.
     */
    public AdData copy() {
        AdData data = new AdData();
        data.merge(this);
        return data;
    }

    // Takes every id list that the other one has.
    public void merge(AdData other) {
        if (other == null) {
            return;
        }
        ysIds = pick(ysIds, other.ysIds);
        jlIds = pick(jlIds, other.jlIds);
        hfIds = pick(hfIds, other.hfIds);
        kpIds = pick(kpIds, other.kpIds);
        qpIds = pick(qpIds, other.qpIds);
        cpIds = pick(cpIds, other.cpIds);
        xftbIds = pick(xftbIds, other.xftbIds);
    }

    /**
     * Example: mine {"a"} with theirs {} or null keeps {"a"}; theirs {"b"} gives a clone of {"b"}.
     * An update therefore never blanks a list that already has ids.
     */
    private static String[] pick(String[] mine, String[] theirs) {
        return theirs != null && theirs.length > 0 ? theirs.clone() : mine;
    }

    public boolean isEqual(AdData other) {
        return other != null
                && Arrays.equals(ysIds, other.ysIds) && Arrays.equals(jlIds, other.jlIds)
                && Arrays.equals(hfIds, other.hfIds) && Arrays.equals(kpIds, other.kpIds)
                && Arrays.equals(qpIds, other.qpIds) && Arrays.equals(cpIds, other.cpIds)
                && Arrays.equals(xftbIds, other.xftbIds);
    }

    /**
     * True only when all seven lists have length zero; a list set to null makes it false, since
     * Arrays.equals of null and an empty array is false.
     */
    public boolean isEmpty() {
        return isEqual(new AdData());
    }

    @Override
    public String toString() {
        // The lists are joined in field order with no separator, e.g. [][][][kp][][][].
        return Arrays.toString(ysIds) + Arrays.toString(jlIds) + Arrays.toString(hfIds)
                + Arrays.toString(kpIds) + Arrays.toString(qpIds) + Arrays.toString(cpIds)
                + Arrays.toString(xftbIds);
    }
}
