/*
 * Tests ActivationReporter against a MockWebServer at adActiveUrl. applyConfig sets the c00 show
 * count, each scheduleReport counts one show, and once the count is reached the reporter posts an
 * RC4-encrypted body. Methods run in name order because the reporter's state carries over between
 * them. waitForLog watches Robolectric's log under the jaltalor tag to learn when background work
 * has ended.
 */
package com.jaltalor.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltalor.ad.AdIdConstants;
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

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

// The show counter is static and never reset: the c00 = 2 count runs first.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActivationReporterTest {
    private final MockWebServer server = new MockWebServer();
    private final AdConfig config = new AdConfig();

    @Before
    public void setUp() throws Exception {
        server.start();
        Rc4Cipher.key = "test-key";
        AdConfigManager.getAppInfo().adActiveUrl = server.url("/active").toString();
        // The same config object is reapplied in both methods; only c00 changes between calls.
        config.data.ds = "source";
        ActivationReporter.setTrackingId("track-1");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void a_asksActiveUrlAfterC00Shows_blankCharsetStopsBeforeReport_activatedStops() throws Exception {
        // The queued answer is a well-formed encrypted token reply, so the failure that follows
        // comes from decoding it, not from the server.
        server.enqueue(new MockResponse().setBody(Rc4Cipher.encryptToBase64(
                "{\"access_token\":\"at\",\"advertiser_id\":\"42\"}", "test-key", "UTF-8")));
        config.data.c00 = 2;
        ActivationReporter.applyConfig(config);
        ActivationReporter.scheduleReport();
        // With c00 = 2 the first show is not enough, so no request arrives within half a second.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
        ActivationReporter.scheduleReport();
        // The second show sends the request, and its body decrypts to one entry holding the
        // version name.
        String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        assertEquals("{\"\":\"" + AppUtils.getVersionName() + "\"}",
                Rc4Cipher.decryptFromBase64(body, "test-key", "UTF-8"));

        // The reporter logs an UnsupportedEncodingException while decoding the answer. Waiting for
        // that log ensures the background call has finished before the next step.
        waitForLog("java.io.UnsupportedEncodingException");
        // the activation report (its address format is hidden too) is never reached
        AppUtils.setBoolPref(AdIdConstants.ACTIVATED_KEY, true);
        // With the activated flag set, another show sends nothing, and the request count stays at
        // one.
        ActivationReporter.scheduleReport();
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void b_c00ZeroNeverAsks_serverErrorAsksAgainOnNextShow() throws Exception {
        // With c00 = 0, no number of shows leads to a request.
        config.data.c00 = 0;
        ActivationReporter.applyConfig(config);
        ActivationReporter.scheduleReport();
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));

        // Two 500 replies are queued: one for this show and one for the next. A failed request
        // leaves the activated flag unset, so the next show asks again.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(500));
        config.data.c00 = 1;
        ActivationReporter.applyConfig(config);
        ActivationReporter.scheduleReport();
        // OkHttp's Response text begins this way, so this log line marks that the 500 came back.
        waitForLog("Response{protocol=http/1.1, code=500");
        assertFalse(AppUtils.getBoolPref(AdIdConstants.ACTIVATED_KEY));
        ActivationReporter.scheduleReport();
        // The first takeRequest consumes the earlier request, and the second proves the next show
        // asked again.
        server.takeRequest();
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
    }

    /**
     * Polls the log for up to ten seconds for a message with the given prefix, pumping the main
     * looper between checks, and fails on timeout.
     */
    private static void waitForLog(String start) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (ShadowLog.getLogsForTag("jaltalor").stream().noneMatch(l -> l.msg.startsWith(start))) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
