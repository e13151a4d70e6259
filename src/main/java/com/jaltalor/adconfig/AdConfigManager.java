/*
 * Keeps the ad configuration for the app and refreshes it from a remote endpoint. Startup state
 * comes from a bundled asset (defaults and app info), overlaid with the last response saved in
 * preferences. fetchConfig makes sure a device id is stored, then posts an encrypted request;
 * handleResponse decrypts the reply, saves it, updates the live config and ad data, and tells
 * registered listeners. retryCount is shared by every request and never reset, so it decides both
 * when a failed request is retried and which listener callbacks fire.
 */
package com.jaltalor.adconfig;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.StringDecoder;
import com.alibaba.fastjson.JSONObject;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.netlib.http.client.HttpClient;
import com.netlib.http.client.callback.HttpCallback;
import com.jaltalor.ad.AdIdConstants;
import com.jaltalor.common.AppUtils;
import com.jaltalor.common.DeviceIdProvider;
import com.jaltalor.common.LogUtils;
import com.jaltalor.common.Rc4Cipher;
import com.jaltalor.game.App;
import com.jaltalor.lifecycle.AppLifecycle;
import com.jaltalor.lifecycle.TaskRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public final class AdConfigManager {
    /**
     * Holder idiom: the instance, and with it the asset read and cache load in the constructor, is
     * created on the first getInstance call.
     */
    private static final class SingletonHolder {
        static final AdConfigManager INSTANCE = new AdConfigManager();
    }

    private final AppConfig defaultConfig;
    private final List<AdConfigListener> listeners;
    private final AnalysisConfig appInfo;
    /**
     * Becomes true only after a reply with code 200 and is never set back to false.
     */
    private boolean configLoaded;
    private AdConfig currentConfig;
    private AdData adData;
    /**
     * The config parsed from preferences at startup; later successful replies are saved to
     * preferences but never assigned here.
     */
    private AdConfig cachedConfig;
    /**
     * Counts every request sent, success or failure; the first request makes it 1.
     */
    private int retryCount;

    private AdConfigManager() {
        configLoaded = false;
        listeners = new LinkedList<>();
        retryCount = 0;
        currentConfig = new AdConfig();

        // The order matters: appInfo and the starting adData come from the asset, and
        // mergeAssetAdData relies on loadCachedConfig having already set cachedConfig.
        defaultConfig = loadAssetConfig();
        appInfo = defaultConfig.appData;

        LogUtils.i(StringDecoder.decode(new byte[]{}, "") + appInfo);
        adData = defaultConfig.adData.copy();

        loadCachedConfig();
        mergeAssetAdData();
    }

    /**
     * Overlays the cached ad data onto the asset defaults, so the last server values are in effect
     * before any request finishes.
     */
    private void mergeAssetAdData() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + cachedConfig);
        if (cachedConfig == null) {
            return;
        }

        adData.merge(cachedConfig.adData);
    }

    public static AdConfigManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static void addListener(AdConfigListener listener) {
        getInstance().listeners.add(listener);
    }

    public static AnalysisConfig getAppInfo() {
        return getInstance().appInfo;
    }

    public static boolean isConfigLoaded() {
        return getInstance().configLoaded;
    }

    public static AdData getAdData() {
        return getInstance().adData;
    }

    public static AdConfig getCurrentConfig() {
        return getInstance().currentConfig;
    }

    // Errors reach listeners on the first attempt only, fatal ones always.
    private void notifyListeners(ResultCode code, String msg) {
        if (retryCount > 1 && code != ResultCode.FATAL) {
            return;
        }

        for (AdConfigListener listener : listeners) {
            listener.onError(code, msg);
        }
    }

    /**
     * Fires only for the first request (retryCount 1), so a success on a retry is reported through
     * onConfigChanged or onDataUpdated instead.
     */
    private void notifyConfigLoaded(AdConfig config) {
        if (retryCount > 1) {
            return;
        }

        for (AdConfigListener listener : listeners) {
            listener.onConfigLoaded(config);
        }

    }

    // Updates are only announced for requests after the first one.
    private void notifyDataUpdated() {
        if (retryCount <= 1) {
            return;
        }

        for (AdConfigListener listener : listeners) {
            listener.onDataUpdated();
        }
    }

    private void notifyConfigChanged(AdConfig config) {
        if (retryCount <= 1) {
            return;
        }

        for (AdConfigListener listener : listeners) {
            listener.onConfigChanged(config);
        }
    }

    private void loadCachedConfig() {
        final String configCache = AppUtils.loadConfig();
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + configCache);
        if (TextUtils.isEmpty(configCache)) {
            return;
        }

        // A cache that parses to null is ignored, leaving currentConfig as a new empty AdConfig.
        final AdConfig config = AppUtils.fromJson(configCache, AdConfig.class);
        if (config == null) {
            return;
        }

        cachedConfig = config;
        currentConfig = config.copy();
    }

    private void saveConfig(AdConfig config) {
        final String json = JSONObject.toJSONString(config);
        AppUtils.saveConfig(json);
    }

    /**
     * Listeners are notified before currentConfig is replaced, so getCurrentConfig still returns
     * the old config inside onConfigChanged.
     */
    private void updateConfig(AdConfig config) {
        if (config.isDataEqual(currentConfig.data)) {
            return;
        }

        notifyConfigChanged(config);
        currentConfig = config.copy();
    }

    private void updateAdData(AdData shortAdData) {
        // With no cache, only a non-empty reply counts as a change; with a cache, the reply is
        // compared with the startup cache, not with the last reply.
        final boolean same = cachedConfig != null ? shortAdData.isEqual(cachedConfig.adData) : shortAdData.isEmpty();
        if (same) {
            return;
        }

        // Rebuilds from the asset defaults rather than merging into the current adData, so keys
        // that a previous reply set but this one omits fall back to their defaults.
        adData = defaultConfig.adData.copy();
        adData.merge(shortAdData);
        notifyDataUpdated();
    }

    private void reportFailure(ResultCode code, String msg) {
        LogUtils.e(StringDecoder.decode(new byte[]{}, "") + code + StringDecoder.decode(new byte[]{}, "") + msg);
        notifyListeners(code, msg);

        // FATAL is reported to listeners but ends the retry chain.
        if (code == ResultCode.FATAL) {
            return;
        }

        scheduleRetry();
    }

    private void scheduleRetry() {
        // requestConfig increments the count before sending, so failures of requests 1 to 5 are
        // retried and a failure of the sixth is not; the next attempt runs five seconds later.
        if (retryCount > 5) {
            return;
        }

        TaskRunner.executeDelayedSeconds(this::requestConfig, 5);
    }

    /**
     * On a read error, defaults come from an empty AppConfig instead of the asset.
     */
    private static AppConfig loadAssetConfig() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, ""));

        final AssetManager assets = App.getContext().getAssets();
        final StringBuilder buf = new StringBuilder();
        try {
            InputStream is = assets.open(StringDecoder.decode(new byte[]{}, ""));
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }
            reader.close();
            is.close();
        } catch (IOException e) {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + e.getMessage());
            return new AppConfig();
        }
        return AppUtils.fromJson(buf.toString(), AppConfig.class);
    }

    /**
     * onSuccess hands the body to TaskRunner, so decrypting and parsing do not run in the HTTP
     * callback itself.
     */
    private final HttpCallback responseCallback = new HttpCallback() {
        @Override
        public void onFailure(Call call, Response response, Exception e, int id) {
            AppLifecycle.trackEvent(StringDecoder.decode(new byte[]{}, "") + e);
            reportFailure(ResultCode.NETWORK_ERROR, StringDecoder.decode(new byte[]{}, ""));
        }

        @Override
        public void onSuccess(final String string, int id) {
            TaskRunner.execute(() -> onResponse(string));
        }

        private void onResponse(String encrypted) {
            handleResponse(encrypted);
        }
    };

    /**
     * Any exception, including a failed decrypt or a null parse result, is reported as PARSE_ERROR
     * and so is retried.
     */
    private void handleResponse(String encrypted) {
        try {
            final String decrypted = Rc4Cipher.decryptFromBase64(encrypted, Rc4Cipher.key, StringDecoder.decode(new byte[]{}, ""));
            AppLifecycle.trackEventWithFlag(StringDecoder.decode(new byte[]{}, "") + decrypted, true);
            AdConfig config = AppUtils.fromJson(decrypted, AdConfig.class);
            // 200 is success, 102 and 103 map to LIMIT_REACHED and DISABLED, 300 is FATAL (never
            // retried), and any other code is UNKNOWN_CODE; every non-200 outcome except 300
            // schedules a retry.
            if (config.code == 200) {
                LogUtils.d(StringDecoder.decode(new byte[]{}, "") + config.adData);
                // All state is updated before notifyConfigLoaded, so listeners see the new config,
                // ad data, stored ufrom and adSourceId.
                configLoaded = true;
                saveConfig(config);
                updateConfig(config);
                updateAdData(config.adData);

                if (!TextUtils.isEmpty(config.ufrom)) {
                    AppUtils.setStringPref(AdIdConstants.PREF_UFROM, config.ufrom);
                }

                // An empty ds keeps the adSourceId from the asset or from an earlier reply.
                if (!TextUtils.isEmpty(config.data.ds)) {
                    appInfo.adSourceId = config.data.ds;
                }

                notifyConfigLoaded(config);
            } else if (config.code == 102) {
                reportFailure(ResultCode.LIMIT_REACHED, StringDecoder.decode(new byte[]{}, ""));
            } else if (config.code == 103) {
                reportFailure(ResultCode.DISABLED, StringDecoder.decode(new byte[]{}, ""));
            } else if (config.code == 300) {
                reportFailure(ResultCode.FATAL, StringDecoder.decode(new byte[]{}, ""));
            } else {
                reportFailure(ResultCode.UNKNOWN_CODE, StringDecoder.decode(new byte[]{}, ""));
            }
        } catch (Exception e) {
            LogUtils.e(e);
            reportFailure(ResultCode.PARSE_ERROR, StringDecoder.decode(new byte[]{}, ""));
        }
    }

    private void requestConfig() {
        LogUtils.v(StringDecoder.decode(new byte[]{}, "") + retryCount);
        // Incremented before the request is built, so the retry limit and the listener checks see
        // this attempt's number.
        ++retryCount;

        final JSONObject params = new JSONObject();
        // The body carries the stored device id, the package name and the version name,
        // RC4-encrypted and Base64-encoded with the key shared with handleResponse.
        params.put(StringDecoder.decode(new byte[]{}, ""), getStoredDeviceId());
        params.put(StringDecoder.decode(new byte[]{}, ""), AppUtils.getPackageName());
        params.put(StringDecoder.decode(new byte[]{}, ""), AppUtils.getVersionName());

        AppLifecycle.trackEvent(StringDecoder.decode(new byte[]{}, "") + params.toJSONString());

        try {
            String body = Rc4Cipher.encryptToBase64(params.toJSONString(), Rc4Cipher.key, StringDecoder.decode(new byte[]{}, ""));

            // Each timeout is 2 seconds; a timeout arrives at onFailure and becomes a retried
            // NETWORK_ERROR.
            HttpClient.getInstance().url(appInfo.configUrl).body(body).contentType(MediaType.parse(StringDecoder.decode(new byte[]{}, ""))).build().connectTimeout(2 * 1000)
                    .readTimeout(2 * 1000).writeTimeout(2 * 1000).enqueue(responseCallback);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(e);
        }
    }

    public static String getStoredDeviceId() {
        return AppUtils.getStringPref(AdIdConstants.PREF_DEVICE_ID);
    }

    /**
     * Returns the ufrom value stored from the last successful reply that had one.
     */
    public static String getClientId() {
        return AppUtils.getStringPref(AdIdConstants.PREF_UFROM);
    }

    public static String getStoredFlag() {
        return AppUtils.getStringPref(AdIdConstants.PREF_ID_FLAG);
    }

    /**
     * Calling this again after earlier requests keeps the current retryCount, so the new request
     * counts as a later attempt.
     */
    public static void fetchConfig() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, ""));
        ensureDeviceId(getInstance()::requestConfig);
    }

    // Obtains and stores a device id first if none is stored yet.
    private static void ensureDeviceId(Runnable callback) {
        String deviceId = AppUtils.getStringPref(AdIdConstants.PREF_DEVICE_ID);
        LogUtils.i(StringDecoder.decode(new byte[]{}, "") + deviceId);
        if (TextUtils.isEmpty(deviceId)) {
            final DeviceIdProvider provider = new DeviceIdProvider();
            // Both outcomes store an id and a flag before running the callback, so requestConfig
            // always finds a stored device id.
            provider.fetch(App.getContext(), new DeviceIdProvider.Callback() {
                @Override
                public void onSuccess(String id) {
                    LogUtils.d(StringDecoder.decode(new byte[]{}, "") + id);
                    AppUtils.setStringPref(AdIdConstants.PREF_DEVICE_ID, id);
                    AppUtils.setStringPref(AdIdConstants.PREF_ID_FLAG, StringDecoder.decode(new byte[]{}, ""));
                    callback.run();
                }

                @Override
                public void onFailure(String reason) {
                    LogUtils.w(StringDecoder.decode(new byte[]{}, "") + reason);
                    // If the provider fails, a GUID from DeviceIdentifier, with one substring
                    // removed, is stored as the device id instead.
                    String guid = DeviceIdentifier.getGUID(App.getContext()).replace(StringDecoder.decode(new byte[]{}, ""), "");
                    AppUtils.setStringPref(AdIdConstants.PREF_DEVICE_ID, guid);
                    AppUtils.setStringPref(AdIdConstants.PREF_ID_FLAG, StringDecoder.decode(new byte[]{}, ""));
                    callback.run();
                }
            });
        } else {
            callback.run();
        }
    }
}
