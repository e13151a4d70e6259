/*
 * Tests SlsUploader's token flow against a MockWebServer at slsTokenUrl. applyConfig with c02 = 1
 * turns uploading on and asks for a token, each report checks that token, and logs reach
 * LogProducerClient only with a usable one. The tests read the server's request count, the stored
 * logs and the UnsupportedEncodingException entries logged under the jaltalor tag.
 */
package com.jaltalor.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aliyun.sls.android.producer.LogProducerClient;
import com.jaltalor.ad.AdEvent;
import com.jaltalor.adconfig.AdConfig;
import com.jaltalor.adconfig.AdConfigManager;
import com.jaltalor.common.AppUtils;
import com.jaltalor.common.Rc4Cipher;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

// SlsUploader's statics outlive a method: the first ends with no token request open.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SlsUploaderTest {
    private final MockWebServer server = new MockWebServer();
    private final AdConfig config = new AdConfig();
    /**
     * The token reply is built from the current time in seconds, with an expiration one hour
     * ahead, so it would count as valid if it were read.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private final String validToken = "{\"code\":200,\"serverTime\":" + now
            + ",\"token\":{\"accessKeyId\":\"id\",\"expiration\":" + (now + 3600) + "}}";

    @Before
    public void setUp() throws Exception {
        server.start();
        Rc4Cipher.key = "test-key";
        AdConfigManager.getAppInfo().slsTokenUrl = server.url("/token").toString();
        // storedLogs is static, so it is emptied before each method; otherwise the final empty
        // checks would mean nothing.
        LogProducerClient.storedLogs.clear();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void a_tokenAskedWithRc4ButBlankCharsetDropsGoodAnswerSoNoLogIsStored() throws Exception {
        String answer = Rc4Cipher.encryptToBase64(validToken, "test-key", "UTF-8");
        server.enqueue(new MockResponse().setBody(answer));
        // Two answers are queued: one for the request made by applyConfig and one for the request
        // a later report makes.
        server.enqueue(new MockResponse().setBody(answer));
        config.data.c02 = 1;
        SlsUploader.applyConfig(config);

        String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        // The request body decrypts to a single entry whose value is the package name.
        assertEquals("{\"\":\"" + AppUtils.getPackageName() + "\"}",
                Rc4Cipher.decryptFromBase64(body, "test-key", "UTF-8"));
        // Each answer received causes one decode failure; the first comes from the applyConfig
        // request.
        until(() -> charsetErrors() == 1);
        // the token stays expired, so each report asks again and its log is refused
        until(() -> {
            // Reports are sent only until the second request is seen, so no third request is left
            // open when the method ends.
            if (server.getRequestCount() < 2) SlsUploader.report(AdEvent.NATIVE, AdEventInfo.EXPOSE);
            return charsetErrors() == 2;
        });
        assertTrue(LogProducerClient.storedLogs.isEmpty());
    }

    @Test
    public void b_offLogsNothing_blankSessionFileLosesCache_serverErrorAsksAgain() throws Exception {
        // c02 = 0 switches uploading off, so a report neither asks for a token nor stores a log.
        config.data.c02 = 0;
        SlsUploader.applyConfig(config);
        SlsUploader.report(AdEvent.NATIVE, AdEventInfo.CLICK);
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));

        // a valid cached token would skip the request: its file name is a hidden (blank) string
        AppUtils.saveSessionData(validToken);
        // Each 500 leaves the token unusable, so the next report asks again. The loop ends once
        // two requests have arrived, with no log stored.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(500));
        config.data.c02 = 1;
        SlsUploader.applyConfig(config);
        until(() -> {
            SlsUploader.report(AdEvent.NATIVE, AdEventInfo.FAIL);
            return server.getRequestCount() >= 2;
        });
        assertTrue(LogProducerClient.storedLogs.isEmpty());
    }

    /**
     * Counts log entries whose throwable is an UnsupportedEncodingException, the trace each
     * decoded answer leaves.
     */
    private static long charsetErrors() {
        return ShadowLog.getLogsForTag("jaltalor").stream()
                .filter(l -> l.throwable instanceof UnsupportedEncodingException).count();
    }

    /**
     * Pumps the main looper and sleeps 50 ms between checks, failing after ten seconds.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
