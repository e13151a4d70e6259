/*
 * Uploads ad events to an Aliyun Log Service logstore through the SLS Android producer, signed
 * with temporary STS credentials fetched from a token URL. applyConfig enables it, loads a cached
 * token, builds the client and checks the token. report then queues each event on TaskRunner,
 * which rechecks the token and adds a log. An expired token starts an encrypted background
 * request, and its decrypted reply becomes the cached and current token, sets the server time
 * offset and is pushed into the producer config. Shared volatile flags limit token requests to one
 * at a time and record whether the config holds the current credentials.
 */
package com.jaltalor.analysis;

import android.text.TextUtils;

import com.StringDecoder;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.netlib.http.client.HttpClient;
import com.netlib.http.client.callback.HttpCallback;
import com.jaltalor.ad.AdEvent;
import com.jaltalor.adconfig.AdConfig;
import com.jaltalor.adconfig.AdConfigManager;
import com.jaltalor.common.AppUtils;
import com.jaltalor.common.LogUtils;
import com.jaltalor.common.Rc4Cipher;
import com.jaltalor.game.App;
import com.jaltalor.lifecycle.TaskRunner;

import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public final class SlsUploader {
    private static final String project = StringDecoder.decode(new byte[]{}, "");
    private static final String endpoint = StringDecoder.decode(new byte[]{}, "");
    private static final String logstore = StringDecoder.decode(new byte[]{}, "");

    /**
     * Created lazily by ensureClient; addLog calls it directly, so it relies on ensureClient
     * having succeeded first.
     */
    private static LogProducerClient client;
    /**
     * Weak reference to the config handed to the client; once it reads null, ensureClient treats
     * the client as stale and rebuilds both.
     */
    private static WeakReference<LogProducerConfig> configRef = new WeakReference<>(null);

    /**
     * Set while a token request is pending so that requestToken skips overlapping calls; it is
     * cleared on each failure path and after the response is handled.
     */
    private static volatile boolean tokenRefreshing = false;
    /**
     * True once the current producer config holds tokenConfig's credentials; cleared when a config
     * is rebuilt, a cached token is loaded or the token expires.
     */
    private static volatile boolean configTokenSet = false;
    private static volatile boolean enabled = false;
    /**
     * Current credentials, replaced by loadCachedToken or by a successful response;
     * token.expiration is in seconds.
     */
    private static volatile TokenResponse tokenConfig = new TokenResponse();
    private static volatile long serverTimeOffset = 0; // 服务器时间偏移量（秒）, ordinary time minus serverTimeOffset (seconds) is the server time

    public static void applyConfig(AdConfig config) {
        // Any value of c02 other than 1 stops reporting, but an existing client is kept.
        enabled = config.data.c02 == 1;
        if (enabled) {
            loadCachedToken();
            ensureClient();
            checkToken();
        }
    }

    public static void report(final AdEvent event, final AdEventInfo adEventInfo) {
        if (enabled) {
            // The token check and the log write run on TaskRunner, not on the caller's thread.
            TaskRunner.execute(() -> doReport(event, adEventInfo));
        }
    }

    private static void doReport(AdEvent event, AdEventInfo adEventInfo) {
        refreshAndReport(event, adEventInfo);
    }

    private static void refreshAndReport(AdEvent event, AdEventInfo adEventInfo) {
        checkToken();
        addLog(event, adEventInfo);
    }

    private static boolean isTokenExpired() {
        // Expiration in seconds is scaled to milliseconds and compared with corrected server time,
        // so expiration 1700 expires once server time passes 1,700,000 ms.
        return serverTimeMillis() > tokenConfig.token.expiration * 1000L;
    }

    private static void checkToken() {
        if (isTokenExpired()) {
            // The flag is cleared so that handleTokenResponse's syncSecurityToken pushes the new
            // token; because the fetch is asynchronous, the current event is still logged with the
            // old credentials.
            configTokenSet = false;
            fetchToken();
        } else {
            syncSecurityToken();
        }
    }

    // sync sls uploader token with local cached
    private static void syncSecurityToken() {
        ensureClient();
        // Credentials are pushed once per config; if the weak reference is already cleared,
        // nothing is set and a later call retries.
        if (!configTokenSet) {
            LogUtils.debug(StringDecoder.decode(new byte[]{}, ""));
            LogProducerConfig config = configRef.get();
            // sync local cached token to sls uploader
            if (config != null) {
                StsToken token = tokenConfig.token;
                config.resetSecurityToken(token.accessKeyId, token.accessKeySecret, token.securityToken);
                configTokenSet = true;
            }
        }
    }

    private static void ensureClient() {
        if (client == null || configRef.get() == null) {
            try {
                // createConfig already applies tokenConfig's credentials, but the flag is reset so
                // syncSecurityToken reapplies them to the new config.
                configTokenSet = false;
                LogProducerConfig config = createConfig();
                client = new LogProducerClient(config, SlsUploader::onLogCallback);
                configRef.clear();
                configRef = new WeakReference<>(config);
            } catch (Exception e) {
                // On failure the previous client and reference are left unchanged, which may mean
                // the client is still null.
                LogUtils.error(StringDecoder.decode(new byte[]{}, "") + e);
            }
        }
    }

    private static void onLogCallback(int resultCode, String reqId, String errorMessage, int rawSize, int compressedSize) {
        LogUtils.debug(StringDecoder.decode(new byte[]{}, "") + resultCode + StringDecoder.decode(new byte[]{}, "") + reqId + StringDecoder.decode(new byte[]{}, "") + errorMessage);
    }

    private static LogProducerConfig createConfig() throws LogProducerException {
        LogProducerConfig config = new LogProducerConfig(App.getContext(), project, endpoint, logstore);
        config.setDropDelayLog(1);
        config.setDropUnauthorizedLog(0);
        StsToken token = tokenConfig.token;
        config.resetSecurityToken(token.accessKeyId, token.accessKeySecret, token.securityToken);
        return config;
    }

    private static void addLog(AdEvent adEvent, AdEventInfo adEventInfo) {
        Log log = new Log();
        log.putContent(StringDecoder.decode(new byte[]{}, ""), AdConfigManager.getStoredDeviceId());
        log.putContent(StringDecoder.decode(new byte[]{}, ""), AppUtils.getPackageName());
        log.putContent(StringDecoder.decode(new byte[]{}, ""), adEvent.eventName);
        log.putContent(StringDecoder.decode(new byte[]{}, ""), adEventInfo.detail);
        // The timestamp is the corrected server time in milliseconds, not device time.
        log.putContent(StringDecoder.decode(new byte[]{}, ""), serverTimeMillis());
        client.addLog(log);
    }

    private static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    private static long serverTimeMillis() {
        // The offset is stored in seconds, so a device clock 10 s ahead gives offset 10 and 10,000
        // ms is subtracted.
        return System.currentTimeMillis() - serverTimeOffset * 1000L;
    }

    private static void fetchToken() {
        TaskRunner.execute(SlsUploader::requestToken);
    }

    private static void requestToken() {
        // Returns at once while another token request is pending.
        if (tokenRefreshing) {
            return;
        }
        tokenRefreshing = true;
        JSONObject request = new JSONObject();
        request.put(StringDecoder.decode(new byte[]{}, ""), AppUtils.getPackageName());
        LogUtils.debug(StringDecoder.decode(new byte[]{}, "") + request.toJSONString());
        try {
            // The request JSON carrying the package name is RC4-encrypted and Base64-encoded
            // before it is posted.
            String body = Rc4Cipher.encryptToBase64(request.toJSONString(), Rc4Cipher.key, StringDecoder.decode(new byte[]{}, ""));
            HttpClient.getInstance()
                    .url(AdConfigManager.getAppInfo().slsTokenUrl)
                    .body(body)
                    .contentType(MediaType.parse(StringDecoder.decode(new byte[]{}, "")))
                    .build()
                    .enqueue(new HttpCallback() {
                        @Override
                        public void onFailure(Call call, Response response, Exception e, int id) {
                            // Failure only clears the flag, and the next checkToken retries
                            // because the token is still expired.
                            tokenRefreshing = false;
                            LogUtils.error(StringDecoder.decode(new byte[]{}, "") + e);
                        }

                        private static void handleResponse(final String body) {
                            SlsUploader.handleTokenResponse(body);
                        }

                        @Override
                        public void onSuccess(String body, int id) {
                            // Decryption and parsing run on TaskRunner rather than inside the HTTP
                            // callback.
                            TaskRunner.execute(() -> handleResponse(body));
                        }
                    });
        } catch (Exception e) {
            tokenRefreshing = false;
            LogUtils.error(StringDecoder.decode(new byte[]{}, "") + e);
        }
    }

    private static void handleTokenResponse(String body) {
        try {
            String content = Rc4Cipher.decryptFromBase64(body, Rc4Cipher.key, StringDecoder.decode(new byte[]{}, ""));
            LogUtils.info(StringDecoder.decode(new byte[]{}, ""));
            TokenResponse response = AppUtils.fromJson(content, TokenResponse.class);
            // Any code other than 200 keeps the old token, and the finally block still clears
            // tokenRefreshing.
            if (response.code == 200) {
                saveToken(response);
                tokenConfig = response;
                // A device time of 1010 s and a serverTime of 1000 s give an offset of 10.
                serverTimeOffset = currentTimeSeconds() - response.serverTime;
                LogUtils.error(StringDecoder.decode(new byte[]{  95,  83,  86,  81,   8,  85, 101,  87,  75,  69,  11,  94,  68,  87,  20,  21,
                        23,  99,  82,  64,  78,  80,  22, 100,  94,  95,  93, 114,   5,  64,  23,  15,  24}, "") + serverTimeOffset);
                // checkToken cleared configTokenSet, so this pushes the new credentials into the
                // live config.
                syncSecurityToken();
                tokenRefreshing = false;
            }
        } catch (Exception e) {
            // Decryption or parse errors, including a null parse result reaching response.code,
            // are logged here and the old token is kept.
            LogUtils.logException(StringDecoder.decode(new byte[]{}, ""), e);
        } finally {
            tokenRefreshing = false;
        }
    }

    private static void loadCachedToken() {
        // Ensures the loaded credentials are pushed to the config on the next sync.
        configTokenSet = false;
        String raw = AppUtils.loadSessionData();
        LogUtils.verbose(StringDecoder.decode(new byte[]{}, ""));
        if (!TextUtils.isEmpty(raw)) {
            TokenResponse cached = AppUtils.fromJson(raw, TokenResponse.class);
            if (cached != null) {
                // A cached token may already be expired, in which case the following checkToken
                // fetches a fresh one.
                tokenConfig = cached;
            }
        }
    }

    private static void saveToken(TokenResponse response) {
        // The whole response, serverTime included, is stored as JSON, but loadCachedToken does not
        // restore serverTimeOffset, so it stays 0 until a fresh response arrives.
        AppUtils.saveSessionData(JSONObject.toJSONString(response));
    }
}
