/*
 * Robolectric tests of the individual ad loaders and the load queue. Each test records listener
 * callbacks as strings in events so their exact order can be asserted. The reward tests check the
 * engine message and the adShowing flag, the view tests check the overlay log from watch, and the
 * queue test drives AdLoadQueue with blank slots and calls its private isStale by reflection.
 */
package com.jaltalor.ad.loader;

import static com.jaltalor.ad.AdManagerTest.idle;
import static com.jaltalor.ad.AdManagerTest.until;
import static com.jaltalor.ad.AdManagerTest.watch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.StringDecoder;
import com.jaltalor.ad.config.AdSlot;
import com.jaltalor.ad.handler.DirectInterstitialAdHandler;
import com.jaltalor.ad.handler.NativeExpressAdHandler;
import com.jaltalor.ad.handler.RewardVideoAdHandler;
import com.jaltalor.ad.handler.ViewAdHandler;
import com.jaltalor.ad.rotate.InterstitialSource;
import com.jaltalor.ad.rotate.NativeAdPool;
import com.jaltalor.ad.rotate.RewardVideoPool;
import com.jaltalor.ad.schedule.AdLoadQueue;
import com.jaltalor.ad.slot.NativeExpressAd;
import com.jaltalor.ad.slot.RewardVideoAd;
import com.jaltalor.ad.slot.SplashAd;
import com.jaltalor.adconfig.AdConfig;
import com.jaltalor.adconfig.DataUpdater;
import com.jaltalor.game.MainActivity;
import com.jaltalor.game.XActivity;
import com.jaltalor.lifecycle.AppLifecycle;
import com.jaltalor.lifecycle.AppState;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest {
    /**
     * Filled by the shared listener with loaded, shown or closed, or with the name of the failure
     * reason.
     */
    private final List<String> events = new ArrayList<>();
    private final AdLoader.Listener listener = new AdLoader.Listener() {
        public void onLoaded(AdLoader loader) { events.add("loaded"); }
        public void onShown(AdLoader loader) { events.add("shown"); }
        public void onClosed(AdLoader loader) { events.add("closed"); }
        public void onError(AdLoader loader, AdLoader.FailReason reason) { events.add(reason.name()); }
    };

    /**
     * The listener is set before start because, as the BUSY and NO_AD cases show, a loader can
     * report during start itself.
     */
    private void start(AdLoader loader) {
        loader.setListener(listener);
        loader.start();
    }

    private void assertXActivityStarted(Activity from) {
        // Reads and consumes the next started Activity recorded on that Activity's shadow.
        assertEquals(XActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pooledRewardVideoRewardsGameWhileSecondStartIsBusyAndNoAdFails() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One reward id; the pool is filled and polled until it holds one ad.
        RewardVideoPool.getInstance().setItems(new String[]{"jl"});
        RewardVideoPool.getInstance().prefetch();
        until(() -> RewardVideoPool.getInstance().size() == 1);
        start(new RewardAdLoader(RewardVideoPool.getInstance().takeReady(), new RewardVideoAdHandler(), true));
        idle(0);
        // After idling, the first ad is showing, so adShowing is set.
        assertTrue(AppState.adShowing);

        // A second reward start while one is showing fails with BUSY and starts XActivity from the
        // main Activity.
        start(new RewardAdLoader(new RewardVideoAd("jl"), new RewardVideoAdHandler(), true));
        assertXActivityStarted(main);
        idle(3);
        // After 3 s the first ad has closed: the last engine message is 200 and 0 joined by the
        // decoded separator, and adShowing is cleared.
        String[] sent = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("200" + StringDecoder.decode(new byte[]{}, "") + "0", sent[2]);
        assertFalse(AppState.adShowing);

        // A null ad fails with NO_AD immediately and still starts XActivity.
        start(new RewardAdLoader(null, new RewardVideoAdHandler(), true));
        assertXActivityStarted(main);
        assertEquals(Arrays.asList("BUSY", "loaded", "closed", "NO_AD"), events);
    }

    @Test
    public void rewardVideoThatNeverAppearsFailsAfterThreeSeconds() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        RewardVideoAd ad = new RewardVideoAd("jl");
        // The ad is loaded and idled first, so the failure comes from showing, not from loading.
        ad.load();
        idle(0);
        start(new RewardAdLoader(ad, new RewardVideoAdHandler(), true));
        // The main looper stays paused, so the SDK's show never runs.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Exactly one event: the timeout reports AD_ERROR and nothing follows it.
        assertEquals(Arrays.asList("AD_ERROR"), events);
    }

    @Test
    public void splashTearsDownWithoutAHolderAndOnlyOnce() {
        // Stopping with a null handler must not throw.
        new ViewAdLoader(new SplashAd("kp"), null).stop();
        idle(0);
        ViewAdLoader loader = new ViewAdLoader(new SplashAd("kp"), new ViewAdHandler());
        // The first stop tears down. The second stop below must leave alone the adShowing that
        // another ad now holds, so teardown happens only once.
        loader.stop();
        idle(0);
        AppState.adShowing = true; // another full-screen ad is up now
        loader.stop();
        idle(0);
        assertTrue(AppState.adShowing);
    }

    @Test
    public void interstitialLoadsShowsAndClosesItself() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        InterstitialSource.getInstance().setItems(new String[]{"cp"});
        // createAd builds an ad from the single cp id.
        start(new InterstitialAdLoader(InterstitialSource.getInstance().createAd(), new DirectInterstitialAdHandler()));
        idle(0);
        assertTrue(AppState.adShowing);
        idle(3);
        assertFalse(AppState.adShowing);
        // shown is reported before loaded here; after about 3 s, closed is reported and adShowing
        // is cleared.
        assertEquals(Arrays.asList("shown", "loaded", "closed"), events);
    }

    @Test
    public void nativeLoaderLoadsAnUnloadedAdThenReleasesItAfterItsDelay() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> log = watch(AppLifecycle.getCurrentView());
        // The ys ad shows, and the blank id fails with LOAD_FAILED; both loaders get 2 as their
        // last argument.
        start(new NativeAdLoader(new NativeExpressAd("ys"), new NativeExpressAdHandler(), 2));
        start(new NativeAdLoader(new NativeExpressAd(""), new NativeExpressAdHandler(), 2));
        idle(1);
        // One second in, only the single native view is on the overlay.
        assertEquals(1, log.size());
        idle(2);
        // After 3 s in all, the shown ad reports loaded and closed and its view is removed, so the
        // 2 acts as a delay before release.
        assertEquals(Arrays.asList("shown", "LOAD_FAILED", "loaded", "closed"), events);
        assertEquals("-VivoNativeExpressView", log.get(1));
    }

    // Slot names are hidden (blank): every slot takes createLoader's first branch, a pooled native ad
    // (AbTest on) or NullAdLoader (AbTest off). isStale, used only by an unreachable branch, is called by reflection.
    @Test
    public void queueRunsSlotsOneAtATimeFrontFirstGoesOnPastNullLoaderAndStaleNeedsTwoSeconds() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup overlay = (ViewGroup) AppLifecycle.getCurrentView();
        List<String> log = watch(overlay);
        AdConfig config = new AdConfig();
        // AbTest on, so blank slots get pooled native ads.
        config.data.c10 = 1;
        DataUpdater.update(config);
        NativeAdPool.getInstance().setItems(new String[]{"ys"});
        NativeAdPool.getInstance().prefetch();
        // Two pooled ads, one for each slot that gets shown, a and then c.
        until(() -> NativeAdPool.getInstance().size() == 2);
        String blank = StringDecoder.decode(new byte[]{}, "");
        AdSlot a = AdSlot.createDefault(blank), b = AdSlot.createDefault(blank), c = AdSlot.createDefault(blank);
        AdLoadQueue queue = new AdLoadQueue();
        queue.enqueue(a);
        queue.enqueue(b);
        // a is served first, and b waits while a shows.
        until(() -> log.size() == 1);
        // c jumps ahead of the waiting b.
        queue.enqueueFirst(c);
        Thread.sleep(300);
        // 300 ms later neither waiting slot has been updated, so only one slot runs at a time.
        assertEquals(0, b.timing.updatedAt + c.timing.updatedAt);
        // Clicking a's ad ends it; the next view comes from c, which was put at the front, while b
        // keeps waiting.
        overlay.getChildAt(0).performClick();
        until(() -> log.size() == 3);
        // a gets an expiry once it has finished.
        assertTrue(a.timing.expiresAt > 0);
        assertEquals(0, b.timing.updatedAt);

        // isStale is private, so reflection reaches it.
        Method stale = AdLoadQueue.class.getDeclaredMethod("isStale", AdSlot.class);
        stale.setAccessible(true);
        AdSlot next = AdSlot.createDefault(blank);
        // The three checks pin the boundary: next becomes stale only after c's updatedAt is moved
        // 2001 ms back, and it turns false again when next is created 2000 ms after c instead of
        // 2001.
        next.timing.createdAt = c.timing.createdAt + 2001;
        assertFalse((Boolean) stale.invoke(queue, next));
        c.timing.updatedAt -= 2001;
        assertTrue((Boolean) stale.invoke(queue, next));
        next.timing.createdAt -= 1;
        assertFalse((Boolean) stale.invoke(queue, next));

        // A default config turns AbTest off, so the new queue gets NullAdLoader for a and b. b is
        // still reached, which shows the queue moves on past a loader that shows nothing.
        DataUpdater.update(new AdConfig());
        AdLoadQueue nulls = new AdLoadQueue();
        nulls.enqueue(a);
        nulls.enqueue(b);
        until(() -> b.timing.updatedAt > 0);
    }
}
