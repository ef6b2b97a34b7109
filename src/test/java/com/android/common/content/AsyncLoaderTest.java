/*
 * Tests AsyncLoader through a subclass that records its results: onPreExecute can veto a run,
 * doInBackground runs off the main thread, and onPostExecute is delivered on the main looper. The
 * finish helper runs that looper until isRunning turns false. The cases cover running one instance
 * twice, a veto, a cancel before the result arrives, and an exception in the background.
 */
package com.android.common.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncLoaderTest {

    /**
     * Switches: allow is returned from onPreExecute, fail makes the background throw, and gate,
     * when set, holds the background until it is counted down or 5 seconds pass.
     */
    static class Loader extends AsyncLoader<String, Void, String> {
        boolean allow = true;
        boolean fail = false;
        CountDownLatch gate;
        final List<String> delivered = new ArrayList<String>();
        final List<Boolean> onMain = new ArrayList<Boolean>();

        @Override
        protected boolean onPreExecute() {
            return allow;
        }

        @Override
        protected String doInBackground(String... params) {
            if (gate != null) {
                try {
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            if (fail) {
                throw new IllegalStateException("boom");
            }
            // First parameter followed by the parameter count, e.g. ("a","b") gives "a2".
            return params[0] + params.length;
        }

        @Override
        protected boolean onPostExecute(String result) {
            // Records whether delivery happened on the main looper.
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
            delivered.add(result);
            return true;
        }
    }

    private static void finish(AsyncLoader<?, ?, ?> loader) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 seconds, running posted main-looper work each round
        // so that the result gets delivered.
        for (int i = 0; i < 500 && loader.isRunning(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void runsOnMainAndSameInstanceRunsAgain() throws Exception {
        Loader loader = new Loader();
        loader.execute("a", "b");
        assertTrue(loader.isRunning());
        finish(loader);
        loader.execute("c");
        finish(loader);
        assertFalse(loader.isRunning());
        // Both runs of the same instance deliver, in order.
        assertEquals("[a2, c1]", loader.delivered.toString());
        assertEquals("[true, true]", loader.onMain.toString());
    }

    @Test
    public void onPreExecuteFalseDoesNotRun() throws Exception {
        Loader loader = new Loader();
        loader.allow = false;
        loader.execute("a");
        // A veto leaves the loader idle at once, and nothing is delivered later.
        assertFalse(loader.isRunning());
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loader.delivered.isEmpty());
    }

    @Test
    public void cancelSkipsOnPostExecute() throws Exception {
        Loader loader = new Loader();
        // The gate keeps the background from finishing before cancel is called.
        loader.gate = new CountDownLatch(1);
        loader.execute("a");
        loader.cancel();
        assertFalse(loader.isRunning());
        loader.gate.countDown();
        // Releases the background, then gives it time and runs the looper, to show that no late
        // delivery happens.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loader.delivered.isEmpty());
    }

    @Test
    public void throwInBackgroundDeliversNull() throws Exception {
        Loader loader = new Loader();
        loader.fail = true;
        loader.execute("a");
        finish(loader);
        assertFalse(loader.isRunning());
        assertEquals(1, loader.delivered.size());
        // The exception becomes a null result rather than a crash.
        assertNull(loader.delivered.get(0));
    }
}
