/*
 * Holds one configured ad slot: a name, an integer priority, a key built from both, and a
 * TimeRecord whose creation time is stamped on construction. parse turns a text value into the
 * priority and falls back to 0 on any failure. create and createDefault are thin wrappers around
 * the constructor, with createDefault using priority 0.
 */
package com.jaltalor.ad.config;

import com.StringDecoder;

/**
 * 广告槽位
 */
public class AdSlot {

    public static final String KEY_NAME = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_COUNT = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_SIZE = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_TIME = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_EXTRA = StringDecoder.decode(new byte[]{}, "");

    public final String name;
    public final int priority;
    public final String key;
    public final TimeRecord timing;

    public AdSlot(String name, int priority) {
        this.name = name;
        this.priority = priority;
        // The key is the name, a fixed separator, then the priority's decimal text, so two slots
        // with equal name and priority share a key.
        this.key = name + StringDecoder.decode(new byte[]{}, "") + priority;
        this.timing = new TimeRecord();
        // Only createdAt is set here; updatedAt and expiresAt stay 0 unless set by a caller, since
        // TimeRecord's fields are public.
        this.timing.createdAt = System.currentTimeMillis();
    }

    /**
     * 解析广告槽位
     * @param name 槽位名
     * @param value 槽位值
     * @return 广告槽位
     */
    public static AdSlot parse(String name, String value) {
        int priority;
        try {
            // For example "3" gives 3, while "abc" or null makes parseInt throw and the catch
            // gives 0.
            priority = Integer.parseInt(value);
        } catch (Exception e) {
            priority = 0;
        }
        return new AdSlot(name, priority);
    }

    /**
     * 创建广告槽位
     * @param name 槽位名
     * @param priority 槽位优先级
     * @return 广告槽位
     */
    public static AdSlot create(String name, int priority) {
        return new AdSlot(name, priority);
    }

    /**
     * 创建默认广告槽位
     * @param name 槽位名
     * @return 广告槽位
     */
    public static AdSlot createDefault(String name) {
        return create(name, 0);
    }

}
