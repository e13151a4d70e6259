/*
 * Robolectric tests of the ad flow from config and ids to the overlay view, plus helpers that
 * other test classes import. until polls a condition while advancing the paused main looper, idle
 * advances it by a set time, and watch records the overlay children that are added and removed.
 * The end-to-end test checks the order of views on the overlay, which Activity a click on the
 * native ad starts, and what returning to the Activity after more than five seconds brings.
 */
package com.jaltalor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jaltalor.ad.rotate.NativeAdPool;
import com.jaltalor.adconfig.AdConfig;
import com.jaltalor.adconfig.AdData;
import com.jaltalor.adconfig.DataUpdater;
import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.jaltalor.lifecycle.AppLifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    // Idles the main looper (100 ms a step) while the executor works in real time, up to 30 s.
    public static void until(BooleanSupplier done) throws InterruptedException {
        // The final assert fails the test if the condition never came true within the 600 steps.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    public static void idle(int seconds) {
        // Runs every main-looper task due within that fake time without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // Logs the views added (+) to and removed (-) from a layout.
    public static List<String> watch(View layout) {
        // Records only direct children of the layout, each by its simple class name.
        List<String> log = new ArrayList<>();
        ((ViewGroup) layout).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                log.add("+" + child.getClass().getSimpleName());
            }

            public void onChildViewRemoved(View parent, View child) {
                log.add("-" + child.getClass().getSimpleName());
            }
        });
        return log;
    }

    @Test
    public void configIdsShowSplashesThenPooledNativeWhoseClickRelaunchesMainAndReturnQueuesAgain() throws Exception {
        // setup creates, starts and resumes MainActivity, so AppLifecycle's current view is its
        // overlay.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup overlay = (ViewGroup) AppLifecycle.getCurrentView();
        List<String> log = watch(overlay);
        AdConfig config = new AdConfig();
        // Per DataUpdater.update: c03 = 1 turns splash on, c04 = 2 sets the splash count, and c10
        // = 1 turns AbTest on.
        config.data.c03 = 1;
        config.data.c04 = 2;
        config.data.c10 = 1;
        DataUpdater.update(config);
        AdData ids = new AdData();
        ids.kpIds = new String[]{"kp"};
        ids.ysIds = new String[]{"ys"};
        AdManager.getInstance().start(ids);
        // Fills the native pool so a native ad is ready after the splashes.
        NativeAdPool.getInstance().prefetch();
        until(() -> log.contains("+VivoNativeExpressView"));
        // Two splashes come and go as plain Views, matching the count of 2, before the native ad
        // view is added.
        assertEquals(Arrays.asList("+View", "-View", "+View", "-View", "+VivoNativeExpressView"), log);

        overlay.getChildAt(0).performClick();
        idle(2);
        // The click removes the native ad and starts MainActivity again.
        assertEquals("-VivoNativeExpressView", log.get(5));
        assertEquals(MainActivity.class.getName(),
                shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName());

        // Back after more than 5 s: the reward request's slot name is hidden (blank), so the queue's
        // first branch serves it with a pooled native ad.
        main.pause().stop();
        // Slept in real time rather than idled, so time read from the system clock also passes.
        Thread.sleep(5100);
        main.restart().resume();
        // The seventh log entry is the pooled native ad added on return.
        until(() -> log.size() == 7);
        assertEquals("+VivoNativeExpressView", log.get(6));
    }
}
