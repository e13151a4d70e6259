/*
 * Exercises the game's screens under Robolectric. SActivity shows the privacy panel after two
 * seconds unless consent is already kept; its links open WActivity, and agreeing starts
 * MainActivity. MainActivity keeps one overlay view across stop and rotation and swallows back
 * presses. Timed steps are reached by idling the paused main looper. Consent is held in
 * DataUpdater.consent and the overlay in AppLifecycle, both of which outlive a single activity.
 */
package com.jaltalor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaltalor.adconfig.AdConfigManager;
import com.jaltalor.adconfig.DataUpdater;
import com.jaltalor.lifecycle.AppLifecycle;
import com.jaltalor.lifecycle.AppState;
import com.jaltalor.lifecycle.TaskRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.res.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // idle until the given time after the activity was built (setup itself moves the clock a few frames)
    private static void idleUntil(long built, long millis) {
        // Example: built at 1000 and moved to 1050 by setup, idleUntil(built, 2000) idles 1950 ms
        // and lands at exactly 3000.
        idleFor(built + millis - SystemClock.uptimeMillis());
    }

    /**
     * Builds SActivity and idles past the two-second mark, so the panel is already shown when this
     * returns.
     */
    private static SActivity startScreen() {
        SActivity start = Robolectric.buildActivity(SActivity.class).setup().get();
        idleFor(2000);
        return start;
    }

    /**
     * Finds the single span of the given type over the word's text in the privacy TextView and
     * checks that it covers exactly that word.
     */
    private static <T> T spanOver(SActivity start, int word, Class<T> type) {
        Spanned text = (Spanned) ((TextView) start.findViewById(R.id.privacy)).getText();
        int at = text.toString().indexOf(start.getString(word));
        T[] spans = text.getSpans(at, at + start.getString(word).length(), type);
        assertEquals(1, spans.length);
        assertEquals(at, text.getSpanStart(spans[0]));
        assertEquals(at + start.getString(word).length(), text.getSpanEnd(spans[0]));
        return spans[0];
    }

    @Test
    public void panelShowsAfterTwoSecondsWithColouredClickableLinks() {
        long built = SystemClock.uptimeMillis();
        SActivity start = Robolectric.buildActivity(SActivity.class).setup().get();
        View panel = start.findViewById(R.id.content_privacy);
        // At 1999 ms after building, the panel is still gone; at 2000 ms it is shown, which pins
        // the delay exactly.
        idleUntil(built, 1999);
        assertEquals(View.GONE, panel.getVisibility());
        idleUntil(built, 2000);
        assertEquals(View.VISIBLE, panel.getVisibility());
        int colour = start.getColor(R.color.yurition);
        // param4 and param5 are the two link words, and each carries the yurition colour and a
        // click handler.
        for (int word : new int[]{R.string.param4, R.string.param5}) {
            assertEquals(colour, spanOver(start, word, ForegroundColorSpan.class).getForegroundColor());
            spanOver(start, word, ClickableSpan.class);
        }
    }

    @Test
    public void linksOpenWebViewWithProtocolAndPrivacyUrls() {
        AdConfigManager.getAppInfo().protocolUrl = "https://example.com/protocol";
        AdConfigManager.getAppInfo().privacyUrl = "https://example.com/privacy";
        SActivity start = startScreen();
        View privacy = start.findViewById(R.id.privacy);
        String[] urls = {"https://example.com/protocol", "https://example.com/privacy"};
        int[] words = {R.string.param4, R.string.param5};
        for (int i = 0; i < 2; i++) {
            // Clicking the span starts WActivity. Building that activity from the intent shows its
            // WebView loading the matching URL: param4 opens protocolUrl and param5 opens
            // privacyUrl.
            spanOver(start, words[i], ClickableSpan.class).onClick(privacy);
            Intent open = shadowOf(start).getNextStartedActivity();
            assertEquals(WActivity.class.getName(), open.getComponent().getClassName());
            WActivity web = Robolectric.buildActivity(WActivity.class, open).setup().get();
            ViewGroup content = web.findViewById(android.R.id.content);
            // The first child of WActivity's content view is the WebView.
            assertEquals(urls[i], shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        }
    }

    @Test
    public void disagreeToastsAndFinishesWithoutStoringConsent() {
        SActivity start = startScreen();
        start.findViewById(R.id.disagree).performClick();
        // idleFor(0) runs the posts that are already due, which lets the toast and finish happen.
        idleFor(0);
        assertEquals(start.getString(R.string.content_privacy_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(start.isFinishing());
        // Declining leaves consent unset and opens no other screen.
        assertFalse(DataUpdater.consent.isAccepted());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void agreeKeepsConsentHidesPanelAndStartsMain() {
        SActivity start = startScreen();
        start.findViewById(R.id.agree).performClick();
        // Consent is stored at click time, before the looper runs; the next screen only starts
        // after idling.
        assertTrue(DataUpdater.consent.isAccepted());
        assertEquals(View.GONE, start.findViewById(R.id.content_privacy).getVisibility());
        idleFor(0);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void keptConsentSkipsPanelAndStartsMainAfterTwoSeconds() {
        // With consent kept beforehand, the panel never shows and MainActivity starts at exactly
        // 2000 ms.
        DataUpdater.consent.accept();
        long built = SystemClock.uptimeMillis();
        SActivity start = Robolectric.buildActivity(SActivity.class).setup().get();
        idleUntil(built, 1999);
        // peek leaves the intent in place, so the later get still sees the start.
        assertNull(shadowOf(start).peekNextStartedActivity());
        idleUntil(built, 2000);
        assertEquals(View.GONE, start.findViewById(R.id.content_privacy).getVisibility());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void overlayReattachedOnceAfterStopAndResume() {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = game.get();
        View overlay = AppLifecycle.getCurrentView();
        // The overlay published through AppLifecycle is MainActivity's rootView.
        assertSame(main.rootView, overlay);
        // A full stop-and-restart cycle. The overlay must come back under mUnityPlayer exactly
        // once and stay the current view.
        game.pause().stop().restart().start().resume();
        assertSame(main.mUnityPlayer, overlay.getParent());
        int held = 0;
        for (int i = 0; i < main.mUnityPlayer.getChildCount(); i++) {
            if (main.mUnityPlayer.getChildAt(i) == overlay) held++;
        }
        assertEquals(1, held);
        assertSame(overlay, AppLifecycle.getCurrentView());
    }

    @Test
    public void backKeySwallowedWithAndWithoutAdShowing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        try {
            for (boolean showing : new boolean[]{false, true}) {
                // Back is consumed whether or not an ad shows, and the activity keeps running. The
                // finally resets the static flag so later tests are unaffected.
                AppState.adShowing = showing;
                assertTrue(main.dispatchKeyEvent(back));
                assertFalse(main.isFinishing());
            }
        } finally {
            AppState.adShowing = false;
        }
    }

    @Test
    public void xActivityFinishesAtOnceAndGameResumes() {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing the game marks the app inactive, XActivity finishes during create, and resuming
        // makes the app active again.
        AppLifecycle.launchXActivity();
        Intent x = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(XActivity.class.getName(), x.getComponent().getClassName());
        game.pause();
        assertFalse(AppLifecycle.isActive());
        assertTrue(Robolectric.buildActivity(XActivity.class, x).create().get().isFinishing());
        game.resume();
        assertTrue(AppLifecycle.isActive());
    }

    @Test
    public void rotationKeepsGameScreenOverlayAndTasks() throws InterruptedException {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = game.get();
        View overlay = AppLifecycle.getCurrentView();
        for (int orientation : new int[]{Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT}) {
            // Each turn swaps width and height in dp along with the orientation. The same
            // MainActivity instance must remain, so the change is handled without recreating the
            // activity.
            Configuration turned = new Configuration(main.getResources().getConfiguration());
            turned.orientation = orientation;
            turned.screenWidthDp = main.getResources().getConfiguration().screenHeightDp;
            turned.screenHeightDp = main.getResources().getConfiguration().screenWidthDp;
            game.configurationChange(turned);
            assertSame(main, game.get());
        }
        // The overlay and its parent survive both turns.
        assertSame(overlay, AppLifecycle.getCurrentView());
        assertSame(main.mUnityPlayer, overlay.getParent());
        CountDownLatch ran = new CountDownLatch(1);
        // A background task must still run within ten seconds after the rotations.
        TaskRunner.execute(ran::countDown);
        assertTrue(ran.await(10, TimeUnit.SECONDS));
    }
}
