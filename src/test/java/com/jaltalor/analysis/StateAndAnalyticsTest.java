/*
 * Covers StateReporter, which posts RC4-encrypted state reports to adStateReportUrl only while the
 * config's c01 is 1. Also checks that App.init starts the Umeng SDK once, using the umeng key
 * present at the first call.
 */
package com.jaltalor.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jaltalor.adconfig.AdConfig;
import com.jaltalor.adconfig.AdConfigManager;
import com.jaltalor.common.AppUtils;
import com.jaltalor.common.Rc4Cipher;
import com.jaltalor.game.App;
import com.umeng.commonsdk.UMConfigure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class StateAndAnalyticsTest {
    private final MockWebServer server = new MockWebServer();
    private final AdConfig config = new AdConfig();

    @Before
    public void setUp() throws Exception {
        server.start();
        Rc4Cipher.key = "test-key";
        AdConfigManager.getAppInfo().adStateReportUrl = server.url("/state").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void statePostIsRc4AndKeepsOneEntryUnderBlankKeys() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        config.data.c01 = 1;
        StateReporter.applyConfig(config);
        // One report with a slot id, a state and a cause is enough to produce a single POST.
        StateReporter.report("slot-1", ReportState.SHOW, "cause");

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        String json = Rc4Cipher.decryptFromBase64(request.getBody().readUtf8(), "test-key", "UTF-8");
        // all six keys are the same hidden (blank) string: the last value, the version name, is left
        assertEquals("{\"\":\"" + AppUtils.getVersionName() + "\"}", json);
    }

    @Test
    public void stateReportOffWhenC01IsNotOne() throws Exception {
        // Applying c01 = 1 and then 2 shows that the latest config wins: with 2, neither report
        // reaches the server.
        config.data.c01 = 1;
        StateReporter.applyConfig(config);
        config.data.c01 = 2;
        StateReporter.applyConfig(config);
        StateReporter.report("slot-1", ReportState.CLICK);
        StateReporter.report("slot-1", ReportState.LOAD_FAILED, "no fill");
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void umengStartsOnceAfterConsentWithUmengKey() {
        // The Robolectric application is the game's App class, so its init can be called directly.
        App app = (App) RuntimeEnvironment.getApplication();
        AdConfigManager.getAppInfo().umengKey = "um-key";
        app.init();
        // The second init with a new key leaves UMConfigure's recorded key unchanged, so
        // initialisation happens only once.
        AdConfigManager.getAppInfo().umengKey = "other-key";
        app.init();
        assertEquals("um-key", UMConfigure.initializedAppKey);
    }
}
