/*
 * Checks TaskRunner's scheduling. Main-thread posts run on the paused Robolectric main looper in
 * order of delay as its clock is advanced. Background tasks run off the main thread on real time,
 * also in order of delay.
 */
package com.jaltalor.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltalor.lifecycle.TaskRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {

    @Test
    public void backgroundDelayedAndMainTasksRunInOrderOfDelay() throws Exception {
        List<String> main = new CopyOnWriteArrayList<>();
        List<String> bg = new CopyOnWriteArrayList<>();
        Thread mainThread = Thread.currentThread();
        TaskRunner.postToMainSeconds(() -> main.add("1s"), 1);
        TaskRunner.postToMainDelayed(() -> main.add("500ms"), 500);
        TaskRunner.postToMain(() -> main.add("now"));
        TaskRunner.executeDelayedSeconds(() -> bg.add("1s"), 1);
        TaskRunner.executeDelayed(() -> bg.add("300ms"), 300);
        TaskRunner.execute(() -> bg.add(Thread.currentThread() == mainThread ? "on main" : "now"));

        // Nothing runs on the main looper until it is idled, not even the post without a delay.
        assertTrue(main.isEmpty());
        // 600 ms runs the immediate and 500 ms tasks; 500 ms more passes the 1 s mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Arrays.asList("now", "500ms"), main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("now", "500ms", "1s"), main);

        long deadline = System.currentTimeMillis() + 5000;
        while (bg.size() < 3 && System.currentTimeMillis() < deadline) Thread.sleep(50);
        assertEquals(Arrays.asList("now", "300ms", "1s"), bg);
    }
}
