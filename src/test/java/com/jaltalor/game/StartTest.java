/*
 * Walks the first-run path under Robolectric: the start activity shows its privacy panel, pressing
 * agree starts MainActivity, and MainActivity's root view ends up inside a UnityPlayer. The main
 * looper is paused, so the test idles it by hand after each step to let posted work run. The
 * printed lines only log the screen texts; the assertions do the checking.
 */
package com.jaltalor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltalor.lifecycle.AppLifecycle;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.res.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void consentThenGameScreenWithOverlayInPlayer() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        SActivity start = Robolectric.buildActivity(SActivity.class).setup().get();
        View panel = start.findViewById(R.id.content_privacy);
        // Moves the clock two seconds ahead so that delayed posts which reveal the panel run
        // before its visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, panel.getVisibility());
        System.out.println("Start screen: " + ((TextView) start.findViewById(R.id.privacy)).getText());
        System.out.println("Buttons: [" + ((Button) start.findViewById(R.id.disagree)).getText()
                + "] [" + ((Button) start.findViewById(R.id.agree)).getText() + "]");

        start.findViewById(R.id.agree).performClick();
        // Runs the work the click posted, so the started intent is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Starts MainActivity with the very intent that agree sent, so it sees the same extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View overlay = AppLifecycle.getCurrentView();
        assertTrue(overlay.getParent() instanceof UnityPlayer);
        // AppLifecycle's current view must be the same object that MainActivity keeps as rootView.
        assertSame(main.rootView, overlay);
        System.out.println("Pressed agree: " + main.getClass().getSimpleName() + " is up, overlay "
                + overlay.getClass().getSimpleName() + " in " + overlay.getParent().getClass().getSimpleName());
    }
}
