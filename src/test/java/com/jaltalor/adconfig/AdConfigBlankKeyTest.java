/*
 * Checks that AdConfigManager.fetchConfig fails inside Rc4Cipher when no key has been set. The
 * failure comes before any request reaches the local MockWebServer, and no registered listener is
 * told of it.
 */
package com.jaltalor.adconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.jaltalor.common.Rc4Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AdConfigBlankKeyTest {

    // The hidden (blank) Rc4Cipher.key has no key state: requestConfig throws before any request,
    // so no listener hears of it and no retry is set (on the TaskRunner thread the exception goes unseen).
    @Test
    public void blankKeyStopsBeforeRequest() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        AdConfigManager.getAppInfo().configUrl = server.url("/").toString();
        List<ResultCode> errors = AdConfigFetchTest.recordErrors();

        NullPointerException e = assertThrows(NullPointerException.class, AdConfigManager::fetchConfig);
        // The top stack frame belongs to Rc4Cipher, so the exception starts in the cipher rather
        // than in the network or parsing code.
        assertEquals(Rc4Cipher.class.getName(), e.getStackTrace()[0].getClassName());
        // A one-second wait that returns no request shows that nothing was sent.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        assertTrue(errors.isEmpty());
        server.shutdown();
    }
}
