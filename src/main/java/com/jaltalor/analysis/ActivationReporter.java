/*
 * Counts calls to scheduleReport on a background task and, once the count reaches a configured
 * threshold and no activation flag is stored, runs a two-step network exchange. The first step
 * sends the device id, package name and version, RC4-encrypted and Base64-encoded, to the
 * configured activation URL. The second decrypts the reply into an access token and advertiser id
 * and posts a plain JSON record to a URL built from them. applyConfig must run first to set the
 * secret and threshold, and setTrackingId must run before the second step or it stops with a log.
 * A reply code of 0 stores the activation flag, which turns later attempts off.
 */
package com.jaltalor.analysis;

import android.text.TextUtils;

import com.StringDecoder;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalor.ad.AdIdConstants;
import com.jaltalor.adconfig.AdConfig;
import com.jaltalor.adconfig.AdConfigManager;
import com.jaltalor.common.AppUtils;
import com.jaltalor.common.LogUtils;
import com.jaltalor.common.Rc4Cipher;
import com.jaltalor.lifecycle.AppLifecycle;
import com.jaltalor.lifecycle.TaskRunner;
import com.netlib.http.client.HttpClient;
import com.netlib.http.client.callback.HttpCallback;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * 安装激活上报 — 多次调用 scheduleReport 才真正调一次上报接口。
 */
public final class ActivationReporter {

    /** 是否启用 */
    private static volatile boolean enabled;
    /** 累加调用次数 */
    private static final AtomicInteger attemptCounter = new AtomicInteger();
    /** 触发阈值 */
    private static volatile int maxAttempts;
    /**
     * Comes from config field ds. While it is empty, attemptReport returns before counting, and it
     * is also sent in the second request body.
     */
    private static volatile String appSecret;
    /**
     * Set by setTrackingId. It is required by reportActivation and placed in the single list item.
     */
    private static volatile String trackingId;

    /**
     * A threshold of zero or less disables reporting. The fields are volatile because they are
     * read on TaskRunner threads.
     */
    public static void applyConfig(AdConfig config) {
        appSecret = config.data.ds;
        maxAttempts = config.data.c00;
        enabled = maxAttempts > 0;
    }

    public static void setTrackingId(String id) {
        trackingId = id;
    }

    /**
     * 调用一次（多次调用直到 >= maxAttempts 时才真正上报）
     */
    public static void scheduleReport() {
        // Checked on the caller's thread so that no task is queued while reporting is disabled.
        if (!enabled) return;
        TaskRunner.execute(ActivationReporter::attemptReport);
    }

    private static void attemptReport() {
        if (TextUtils.isEmpty(appSecret)) return;
        // The stored flag means an activation already succeeded, so reporting is turned off and
        // later scheduleReport calls return at once.
        if (AppUtils.getBoolPref(AdIdConstants.ACTIVATED_KEY)) {
            enabled = false;
            AppLifecycle.trackEvent(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // Only calls that pass the secret and flag checks are counted. With maxAttempts 3, calls 1
        // and 2 log progress and return, and call 3 requests a token. Call 4 gets 4, which is also
        // not below 3, so every call from the threshold on sends a request until the flag is
        // stored.
        if (attemptCounter.incrementAndGet() < maxAttempts) {
            AppLifecycle.trackEvent(String.format(Locale.getDefault(),
                    StringDecoder.decode(new byte[]{}, ""),
                    attemptCounter.get(),
                    maxAttempts));
            return;
        }
        requestAccessToken();
    }

    /**
     * First step. It builds the identity request whose encrypted reply carries the token and
     * advertiser id.
     */
    private static void requestAccessToken() {
        JSONObject req = new JSONObject();
        req.put(StringDecoder.decode(new byte[]{}, ""),
                AdConfigManager.getStoredDeviceId());
        req.put(StringDecoder.decode(new byte[]{}, ""),
                AppUtils.getPackageName());
        req.put(StringDecoder.decode(new byte[]{}, ""),
                AppUtils.getVersionName());
        AppLifecycle.trackEvent(StringDecoder.decode(new byte[]{}, "") + req.toJSONString());
        try {
            // Uses the shared Rc4Cipher.key, and the reply is decrypted with the same key. The
            // UnsupportedEncodingException catch below covers this encoding.
            String encoded = Rc4Cipher.encryptToBase64(req.toJSONString(), Rc4Cipher.key,
                    StringDecoder.decode(new byte[]{}, ""));
            LogUtils.d(StringDecoder.decode(new byte[]{}, "") + encoded);
            // The request runs asynchronously. A failure is only logged and the counter is not
            // reset, so the next scheduleReport tries again.
            HttpClient.getInstance()
                    .url(AdConfigManager.getAppInfo().adActiveUrl)
                    .body(encoded)
                    .contentType(MediaType.parse(StringDecoder.decode(new byte[]{}, "")))
                    .build()
                    .enqueue(new HttpCallback() {
                        @Override
                        public void onFailure(Call call, Response response, Exception e, int id) {
                            LogUtils.e(response);
                        }

                        @Override
                        public void onSuccess(String responseBody, int id) {
                            try {
                                // Any exception from decrypting, parsing or reading a null parse
                                // result is caught and logged, and reportActivation is then not
                                // reached.
                                String decoded = Rc4Cipher.decryptFromBase64(responseBody,
                                        Rc4Cipher.key,
                                        StringDecoder.decode(new byte[]{}, ""));
                                LogUtils.i(StringDecoder.decode(new byte[]{}, ""));
                                ActivationResponse parsed = AppUtils.fromJsonWithPolicy(decoded, ActivationResponse.class, true);
                                reportActivation(parsed.accessToken, parsed.advertiserId);
                            } catch (Exception e) {
                                LogUtils.e(e.toString());
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Second step. It needs a non-empty token and advertiser id from the server and a tracking id
     * set earlier, and otherwise it returns after logging.
     */
    private static void reportActivation(String accessToken, String advertiserId) {
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(advertiserId)) {
            // Logs whether the token is empty along with the advertiser id value.
            LogUtils.e(StringDecoder.decode(new byte[]{}, "")
                    + TextUtils.isEmpty(accessToken)
                    + StringDecoder.decode(new byte[]{}, "")
                    + advertiserId);
            return;
        }
        if (TextUtils.isEmpty(trackingId)) {
            LogUtils.e(StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        JSONObject req = new JSONObject();
        req.put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        req.put(StringDecoder.decode(new byte[]{}, ""), appSecret);
        req.put(StringDecoder.decode(new byte[]{}, ""), AppUtils.getPackageName());

        // The list holds exactly one item: client id, device id, tracking id, a fixed value and
        // the current time in milliseconds.
        JSONArray list = new JSONArray();
        JSONObject item = new JSONObject();
        item.put(StringDecoder.decode(new byte[]{}, ""),
                AdConfigManager.getClientId());
        item.put(StringDecoder.decode(new byte[]{}, ""),
                AdConfigManager.getStoredDeviceId());
        item.put(StringDecoder.decode(new byte[]{}, ""), trackingId);
        item.put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        item.put(StringDecoder.decode(new byte[]{}, ""), System.currentTimeMillis());
        list.add(item);

        req.put(StringDecoder.decode(new byte[]{}, ""), list);
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + req.toJSONString());

        // 拼接上报地址
        String bizId = StringDecoder.decode(new byte[]{}, "");
        // Each request gets a fresh nonce, taken from a random UUID with the characters matched by
        // the decoded pattern removed.
        String nonce = UUID.randomUUID().toString()
                .replaceAll(StringDecoder.decode(new byte[]{}, ""), "");
        long timestamp = System.currentTimeMillis();
        // The token and advertiser id go into the URL, not the body, together with the biz id,
        // timestamp and nonce.
        String reportUrl = String.format(Locale.getDefault(),
                StringDecoder.decode(new byte[]{}, ""),
                bizId, accessToken, timestamp, nonce, advertiserId);

        try {
            String requestBody = req.toJSONString();
            LogUtils.d(StringDecoder.decode(new byte[]{}, "") + requestBody);
            // Unlike the first step, this body is sent as plain JSON, not encrypted.
            HttpClient.getInstance()
                    .url(reportUrl)
                    .body(requestBody)
                    .header(StringDecoder.decode(new byte[]{}, ""),
                            StringDecoder.decode(new byte[]{}, ""))
                    .build()
                    .enqueue(new HttpCallback() {
                        @Override
                        public void onFailure(Call call, Response response, Exception e, int id) {
                            LogUtils.e(e);
                        }

                        @Override
                        public void onSuccess(String responseBody, int id) {
                            LogUtils.i(StringDecoder.decode(new byte[]{}, "") + responseBody);
                            ActivationResponse result = AppUtils.fromJson(responseBody, ActivationResponse.class);
                            // Only code 0 counts as success. Any other code logs the message and
                            // leaves the flag unset.
                            if (result.code == 0) {
                                AppLifecycle.trackEvent(StringDecoder.decode(new byte[]{}, ""));
                                // Persisting the flag makes the next attemptReport disable
                                // reporting instead of counting.
                                AppUtils.setBoolPref(AdIdConstants.ACTIVATED_KEY, true);
                            } else {
                                LogUtils.e(result.message);
                            }
                        }
                    });
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }
}
