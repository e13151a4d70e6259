/*
 * Drives a full config fetch against a local MockWebServer whose answer is RC4-encrypted with KEY.
 * The update check starts with no active network, then the test plays the network arriving and
 * follows the request body and the listener callbacks. recordErrors and waitFor are shared with
 * the other adconfig tests. waitFor pumps the Robolectric main looper while it polls, so
 * main-thread posts made by background work still get run.
 */
package com.jaltalor.adconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.jaltalor.common.AppUtils;
import com.jaltalor.common.Rc4Cipher;
import com.jaltalor.lifecycle.AppLifecycle;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AdConfigFetchTest {
    /**
     * Used both to encrypt the mock answers and, once set as Rc4Cipher.key, by the code under test
     * to decrypt them.
     */
    static final String KEY = "test-key";

    /**
     * Registers a listener that records SUCCESS for each loaded config and the ResultCode of each
     * error. The list is copy-on-write because callbacks may arrive on a thread other than the one
     * that reads it.
     */
    static List<ResultCode> recordErrors() {
        List<ResultCode> errors = new CopyOnWriteArrayList<>();
        AdConfigManager.addListener(new AdConfigListener() {
            @Override public void onConfigLoaded(AdConfig config) { errors.add(ResultCode.SUCCESS); }
            @Override public void onConfigChanged(AdConfig config) { }
            @Override public void onError(ResultCode code, String message) { errors.add(code); }
            @Override public void onDataUpdated() { }
        });
        return errors;
    }

    /**
     * Polls until the condition holds or the given seconds pass, then asserts it once more, so a
     * timeout fails the test instead of returning quietly.
     */
    static void waitFor(BooleanSupplier condition, long seconds) throws InterruptedException {
        long deadline = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    // The hidden (blank) charset makes handleResponse's decrypt throw, so even a code-200 answer is a
    // PARSE_ERROR: the 200 path cannot be reached. The hidden JSON keys leave one entry in the request.
    @Test
    public void waitsForNetworkThenBlankCharsetMakesOkAnswerParseErrorAndAppKeepsItsConfig() throws Exception {
        AdConfig answer = new AdConfig();
        answer.code = 200;
        answer.ufrom = "u7";
        answer.adData.kpIds = new String[]{"kp1"};
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(
                Rc4Cipher.encryptToBase64(JSONObject.toJSONString(answer), KEY, "UTF-8")));
        server.start();
        Rc4Cipher.key = KEY;
        AdConfigManager.getAppInfo().configUrl = server.url("/").toString();
        List<ResultCode> errors = recordErrors();

        // No network at first: the update checker waits for one before the config is fetched.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the update checker register a network callback instead of
        // fetching at once.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppLifecycle.checkForUpdate();
        // The registered callback shows the checker is waiting. Half a second with no request
        // confirms nothing was fetched in the meantime.
        waitFor(() -> !shadowOf(connectivity).getNetworkCallbacks().isEmpty(), 5);
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
        // Each callback is told a network is available. Afterwards the list must be empty, so the
        // checker unregisters its callback once it fires.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        JSONObject sent = JSONObject.parseObject(
                Rc4Cipher.decryptFromBase64(request.getBody().readUtf8(), KEY, "UTF-8"));
        // Because every put uses the same key, only the last value written survives, and that
        // value is the version name.
        assertEquals(1, sent.size());
        assertEquals(AppUtils.getVersionName(), sent.getString(""));
        // A device id is stored while the request is built, even though the answer is later
        // rejected.
        assertFalse(AdConfigManager.getStoredDeviceId().isEmpty());

        waitFor(() -> errors.size() == 1, 5);
        assertEquals(ResultCode.PARSE_ERROR, errors.get(0));
        // The rejected answer leaves the manager unloaded, with no ad data and an empty client id.
        assertFalse(AdConfigManager.isConfigLoaded());
        assertTrue(AdConfigManager.getAdData().isEmpty());
        assertEquals("", AdConfigManager.getClientId());
        List<String> engine = new ArrayList<>();
        waitFor(() -> {
            engine.clear();
            // Collects the first three characters of each UnityPlayer message's third field and
            // waits until 301, 302, 303 and 100 have all been sent to the engine.
            for (String[] m : UnityPlayer.sentMessages) engine.add(m[2].substring(0, 3));
            return engine.containsAll(List.of("301", "302", "303", "100"));
        }, 5);
        server.shutdown();
    }
}
