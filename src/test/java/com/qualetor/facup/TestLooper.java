package com.qualetor.facup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the main looper while answers from the stand-in server and the broker come in. */
public class TestLooper {

    /**
     * The clock moves 10 ms a step and the tasks due run: the pull-to-refresh scroller re-posts
     * itself until its time is up, which a plain idle() would never reach.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i == 0 || (i < 1000 && !condition.call()); i++) {
            Thread.sleep(5);
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int k = 0; k < 100 && !looper.isIdle(); k++) looper.runOneTask();
        }
        assertTrue("timed out", condition.call());
    }
}
