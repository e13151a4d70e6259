/*
 * Initialises Umeng analytics with the app key from AdConfigManager. It first switches off IMEI,
 * IMSI and ICCID collection, then calls preInit and init for a phone device.
 */
package com.jaltalor.analysis;

import android.content.Context;

import com.StringDecoder;
import com.umeng.commonsdk.UMConfigure;
import com.jaltalor.adconfig.AdConfigManager;
import com.jaltalor.adconfig.AnalysisConfig;
import com.jaltalor.common.LogUtils;

public final class UMAnalysis implements Analysis {
    @Override
    public void init(Context context) {
        AnalysisConfig config = AdConfigManager.getAppInfo();
        UMConfigure.enableImeiCollection(false);
        UMConfigure.enableImsiCollection(false);
        UMConfigure.enableIccidCollection(false);
        // The same key and decoded string are passed to preInit and then to init.
        UMConfigure.preInit(context, config.umengKey, StringDecoder.decode(new byte[]{}, ""));
        UMConfigure.init(context, config.umengKey, StringDecoder.decode(new byte[]{}, ""), UMConfigure.DEVICE_TYPE_PHONE, null);
        LogUtils.debug(StringDecoder.decode(new byte[]{}, ""));
    }

}
