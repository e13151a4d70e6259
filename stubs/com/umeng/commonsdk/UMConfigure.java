// Stand-in for the analytics SDK's configuration: keeps the app key it was started with.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /** The app key given to init, null before init. */
    public static volatile String initializedAppKey;

    private UMConfigure() {
    }

    public static void enableImeiCollection(boolean enable) {
    }

    public static void enableImsiCollection(boolean enable) {
    }

    public static void enableIccidCollection(boolean enable) {
    }

    public static void preInit(Context context, String appKey, String channel) {
    }

    /**
     * Only records the key here; the real init starts the analytics SDK.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initializedAppKey = appKey;
    }
}
