/*
 * Checks that AdManager.init hands each id list to its pool and that the native pool fills itself
 * over time. Each single-id pool returns its id from next. The native pool cycles through three
 * ids with one request a second, keeps the successful ads up to a cap, and refills after an ad is
 * taken.
 */
package com.jaltalor.ad.rotate;

import static com.jaltalor.ad.AdManagerTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltalor.ad.AdManager;
import com.jaltalor.ad.slot.NativeExpressAd;
import com.jaltalor.adconfig.AdData;
import com.jaltalor.game.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdPoolTest {

    @Test
    public void idsReachTheirPoolsWhichFillOneASecondRoundRobinToMaxDropFailuresAndKeepMin() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        AdData ids = new AdData();
        // The blank third id fails to load, so each round of three requests yields two ads.
        ids.ysIds = new String[]{"ys1", "ys2", ""};
        ids.jlIds = new String[]{"jl"};
        ids.hfIds = new String[]{"hf"};
        ids.kpIds = new String[]{"kp"};
        ids.qpIds = new String[]{"qp"};
        ids.cpIds = new String[]{"cp"};
        ids.xftbIds = new String[]{"xftb"};
        AdManager.getInstance().init(ids);
        RotatingPool[] pools = {RewardVideoPool.getInstance(), BannerSource.getInstance(), SplashSource.getInstance(),
                FullScreenVideoSource.getInstance(), InterstitialSource.getInstance(), FloatIconSource.getInstance()};
        String[] names = {"jl", "hf", "kp", "qp", "cp", "xftb"};
        for (int i = 0; i < pools.length; i++) {
            assertEquals(names[i], pools[i].next());
        }

        // Nine requests a second apart, round-robin over three ids of which the blank one fails: six ads.
        NativeAdPool pool = NativeAdPool.getInstance();
        long start = System.currentTimeMillis();
        pool.prefetch();
        // Requests go out one a second, so reaching six ads takes more than 6 s.
        until(() -> pool.size() == 6);
        assertTrue(System.currentTimeMillis() - start > 6000);
        // 1.5 s more adds nothing, so six is the cap.
        Thread.sleep(1500);
        assertEquals(6, pool.size());

        String last = "";
        // Four acquires alternate between ids, compared by the first three characters of each ad's
        // text, and never give the same id twice in a row.
        for (int i = 0; i < 4; i++) {
            String id = pool.acquire().toString().substring(0, 3);
            assertNotEquals(last, id);
            last = id;
        }
        // With two ads left, acquire returns null, so it keeps a minimum in the pool.
        assertNull(pool.acquire());
        // takeReady still hands out a loaded ad below that minimum, leaving one, and the pool then
        // refills to two.
        NativeExpressAd ready = pool.takeReady();
        assertTrue(ready.isLoaded());
        assertEquals(1, pool.size());
        until(() -> pool.size() == 2);
    }
}
