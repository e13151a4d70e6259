/*
 * Holds shared string keys for the ad code. Most are decoded once, at class initialization,
 * through StringDecoder.decode. Four are plain literals for device id, id flag, ufrom and
 * activation. Every field is a static final String, so readers get the same instance, and nothing
 * here changes after the class is loaded.
 */
package com.jaltalor.ad;

import com.StringDecoder;

public class AdIdConstants {
    /**
     * Static initializers run in declaration order, once, the first time the class is used. An
     * exception thrown by StringDecoder.decode during that step surfaces as an
     * ExceptionInInitializerError on first use of any field, not only the one being decoded.
     */
    public static final String constKey01 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey02 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey03 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey04 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey05 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey06 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey07 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey08 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey09 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey10 = StringDecoder.decode(new byte[]{}, "");

    public static final String constKey11 = StringDecoder.decode(new byte[]{}, "");

    public static final String constKey12 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey13 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey14 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey15 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey16 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey17 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey18 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey19 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey20 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey21 = StringDecoder.decode(new byte[]{}, "");

    public static final String constKey22 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey23 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey24 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey25 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey26 = StringDecoder.decode(new byte[]{}, "");

    public static final String constKey27 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey28 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey29 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey30 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey31 = StringDecoder.decode(new byte[]{}, "");
    /**
     * The only decoded key here with a descriptive name; it is decoded the same way as its
     * numbered neighbours.
     */
    public static final String LAUNCH_COUNT_KEY = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey33 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey34 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey35 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey36 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey37 = StringDecoder.decode(new byte[]{}, "");
    public static final String constKey38 = StringDecoder.decode(new byte[]{}, "");

    /**
     * These four are literals, not decoded, so their text is fixed in the source. Changing one
     * changes the key every reader of the constant looks up.
     */
    public static final String PREF_DEVICE_ID = "device_id";
    public static final String PREF_ID_FLAG = "device_id_flag";
    public static final String PREF_UFROM = "ufrom";
    public static final String ACTIVATED_KEY = "activated";
}
