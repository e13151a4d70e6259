/*
 * Tests the schedulers that place splash, float-icon and banner ads on the game Activity. Before
 * each test, MainActivity is set up and its overlay is watched. Splashes are counted as added
 * plain Views, the float icon is watched on the content view, and the banner on the overlay.
 */
package com.jaltalor.ad.schedule;

import static com.jaltalor.ad.AdManagerTest.idle;
import static com.jaltalor.ad.AdManagerTest.until;
import static com.jaltalor.ad.AdManagerTest.watch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltalor.ad.rotate.FloatIconSource;
import com.jaltalor.ad.rotate.NativeAdPool;
import com.jaltalor.ad.rotate.SplashSource;
import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.jaltalor.lifecycle.AppLifecycle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    private ActivityController<MainActivity> main;
    private ViewGroup overlay;
    private List<String> log;

    @Before
    public void startMain() {
        // Each test gets a fresh Activity and a fresh log.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        overlay = (ViewGroup) AppLifecycle.getCurrentView();
        log = watch(overlay);
    }

    @Test
    public void splashesRotatePastFailingIdsCountOnlyShownOnesStopAfterClickAndNoneTwentySecondsAfterStart() throws Exception {
        // The blank id fails and the rotation moves past it; only shown splashes count toward the
        // limit of 2.
        SplashSource.getInstance().setItems(new String[]{"", "kp"});
        new AdFrequencyLimiter(2).load();
        idle(10);
        assertEquals(2, Collections.frequency(log, "+View"));

        SplashSource.getInstance().setItems(new String[]{"kp"});
        new AdFrequencyLimiter(3).load();
        idle(1);
        // Clicking the newest splash stops the run: one more View is added, although 3 were asked
        // for.
        overlay.getChildAt(overlay.getChildCount() - 1).performClick();
        idle(10);
        assertEquals(3, Collections.frequency(log, "+View"));
        // The click also starts MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName());

        // startTime is private and static, so reflection moves it 20,001 ms into the past.
        Field startTime = AppLifecycle.class.getDeclaredField("startTime");
        startTime.setAccessible(true);
        startTime.setLong(null, System.currentTimeMillis() - 20_001);
        new AdFrequencyLimiter(1).load();
        idle(10);
        // No splash is added more than 20 s after start.
        assertEquals(3, Collections.frequency(log, "+View"));
    }

    @Test
    public void floatIconWaitsForForegroundThenEachNewIconReleasesTheOld() throws Exception {
        // The float icon goes on the content view, not the overlay.
        List<String> content = watch(main.get().findViewById(android.R.id.content));
        FloatIconSource.getInstance().setItems(new String[]{"xftb"});
        // Paused first, so the loader has to wait for the foreground.
        main.pause();
        new CachedAdLoader(0, 1).start();
        Thread.sleep(500);
        idle(1);
        // Nothing is added while paused, even after both real time and looper time pass.
        assertEquals(0, content.size());
        main.resume();
        until(() -> content.size() == 3);
        // After resume one icon is added, then a second, and the first is removed only after the
        // second is in place.
        assertEquals(Arrays.asList("+View", "+View", "-View"), content);
    }

    @Test
    public void bannerShowsPooledNativeAtBottomUntilItsSevenSecondsThenTheNext() throws Exception {
        NativeAdPool.getInstance().setItems(new String[]{"ys"});
        NativeAdPool.getInstance().prefetch();
        // Three pooled native ads, enough for the first banner and the next one.
        until(() -> NativeAdPool.getInstance().size() == 3);
        new TimedAdLoader(0, 1).start();
        until(() -> log.size() == 1);
        // The banner sits at the bottom of the overlay.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) overlay.getChildAt(0).getLayoutParams()).gravity);
        idle(6);
        // At 6 s the first banner is still the only child.
        assertEquals(1, overlay.getChildCount());
        // At 7 s it is removed and another pooled native view replaces it.
        idle(1);
        until(() -> log.size() == 3);
        assertEquals(Arrays.asList("+VivoNativeExpressView", "-VivoNativeExpressView", "+VivoNativeExpressView"), log);
    }
}
