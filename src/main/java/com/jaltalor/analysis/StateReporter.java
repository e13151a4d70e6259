/*
 * Sends a status record for an ad placement to a configured URL on a background task,
 * RC4-encrypted and Base64-encoded. The record holds the device id, package name, placement id,
 * state code, an optional cause and the app version. applyConfig must run first: it enables
 * sending only when config value c01 equals 1 and captures the URL, and until then both report
 * calls return without work. Both overloads end in the three-argument sendReport, and the
 * two-argument path passes an empty cause. Replies and failures are only logged.
 */
package com.jaltalor.analysis;

import com.StringDecoder;
import com.alibaba.fastjson.JSONObject;
import com.jaltalor.adconfig.AdConfig;
import com.jaltalor.adconfig.AdConfigManager;
import com.jaltalor.common.AppUtils;
import com.jaltalor.common.LogUtils;
import com.jaltalor.common.Rc4Cipher;
import com.jaltalor.lifecycle.TaskRunner;
import com.netlib.http.client.HttpClient;
import com.netlib.http.client.callback.HttpCallback;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * 状态上报接口。
 */
public final class StateReporter {

    /** 上报地址 */
    private static String reportUrl = "";
    /** 是否启用（config.data.c01 = 1） */
    private static boolean enabled;

    /**
     * The URL is read once here, so a later change in AdConfigManager is not used until
     * applyConfig runs again.
     */
    public static void applyConfig(AdConfig config) {
        enabled = config.data.c01 == 1;
        reportUrl = AdConfigManager.getAppInfo().adStateReportUrl;
    }

    public static void report(String placementId, ReportState state) {
        if (!enabled) return;
        TaskRunner.execute(() -> sendReport(placementId, state));
    }

    /**
     * Passing an empty cause keeps that field present in the JSON instead of leaving it out.
     */
    private static void sendReport(String placementId, ReportState state) {
        sendReport(placementId, state, "");
    }

    public static void report(String placementId, ReportState state, String cause) {
        if (!enabled) return;
        TaskRunner.execute(() -> sendReportWithCause(placementId, state, cause));
    }

    private static void sendReportWithCause(String placementId, ReportState state, String cause) {
        sendReport(placementId, state, cause);
    }

    /**
     * Runs on the TaskRunner thread. Any exception from encryption or building the request is
     * caught and logged, and nothing is retried.
     */
    private static void sendReport(String placementId, ReportState state, String cause) {
        JSONObject req = new JSONObject();
        req.put(StringDecoder.decode(new byte[]{}, ""),
                AdConfigManager.getStoredDeviceId());
        req.put(StringDecoder.decode(new byte[]{}, ""),
                AppUtils.getPackageName());
        req.put(StringDecoder.decode(new byte[]{}, ""), placementId);
        // state must not be null, because its code is read here.
        req.put(StringDecoder.decode(new byte[]{}, ""), state.code);
        req.put(StringDecoder.decode(new byte[]{}, ""), cause);
        req.put(StringDecoder.decode(new byte[]{}, ""),
                AppUtils.getVersionName());
        LogUtils.v(StringDecoder.decode(new byte[]{}, "") + req.toJSONString());

        try {
            String encoded = Rc4Cipher.encryptToBase64(req.toJSONString(), Rc4Cipher.key,
                    StringDecoder.decode(new byte[]{}, ""));
            // The request is asynchronous and nothing is returned to the caller.
            HttpClient.getInstance()
                    .url(reportUrl)
                    .body(encoded)
                    .contentType(MediaType.parse(StringDecoder.decode(new byte[]{}, "")))
                    .build()
                    .enqueue(new HttpCallback() {
                        @Override
                        public void onFailure(Call call, Response response, Exception e, int id) {
                            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + e);
                        }

                        @Override
                        public void onSuccess(String responseBody, int id) {
                            LogUtils.v(StringDecoder.decode(new byte[]{}, "") + responseBody);
                        }
                    });
        } catch (Exception e) {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + e);
        }
    }
}
