/*
 * Checks the retry loop for config fetches. A MockWebServer that answers every request with HTTP
 * 500 must see exactly six requests, while the registered listeners get only a single
 * NETWORK_ERROR.
 */
package com.jaltalor.adconfig;

import static org.junit.Assert.assertEquals;

import com.jaltalor.common.Rc4Cipher;
import com.jaltalor.lifecycle.AppLifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AdConfigRetryTest {

    // Retries come every 5 s in real time; the sixth failed request schedules none.
    @Test
    public void networkErrorReachesListenersOnceAndRetriesStopAfterSixRequests() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request, first or retry, gets the same 500, so each attempt fails the same
                // way.
                return new MockResponse().setResponseCode(500);
            }
        });
        server.start();
        Rc4Cipher.key = AdConfigFetchTest.KEY;
        AdConfigManager.getAppInfo().configUrl = server.url("/").toString();
        List<ResultCode> errors = AdConfigFetchTest.recordErrors();

        AppLifecycle.checkForUpdate();
        // Six requests five seconds apart take about 25 s, so 45 s leaves room. The further 6.5 s
        // is longer than one retry gap, so a seventh request would have shown up.
        AdConfigFetchTest.waitFor(() -> server.getRequestCount() == 6, 45);
        long end = System.currentTimeMillis() + 6500;
        AdConfigFetchTest.waitFor(() -> System.currentTimeMillis() > end, 8);
        assertEquals(6, server.getRequestCount());
        assertEquals(List.of(ResultCode.NETWORK_ERROR), errors);
        server.shutdown();
    }
}
