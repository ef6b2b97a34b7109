package com.ctrip.pms.aphone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ctrip.pms.common.api.ApiConstants;
import com.ctrip.pms.common.api.LoginApi;
import com.ctrip.pms.server.PmsServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Base of the tests that run the app against the replacement PMS server. */
public abstract class AppTest {

    /** The port of R.string.SRM_BASE_URL: the replacement serves the SRM paths too. */
    protected static final int SRM_PORT = 18091;

    protected PmsServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server. HOST and API_HOST point the app's calls at it.
        serve(PmsServer.start());
    }

    /** Moves the replacement server to the port of R.string.SRM_BASE_URL, for tests that reach the SRM paths. */
    protected void serveSrmPaths() throws Exception {
        // The current server is stopped before the SRM one starts, so stopServer only has to stop
        // whichever server is current.
        server.stop();
        serve(PmsServer.start(SRM_PORT));
    }

    private void serve(PmsServer started) {
        server = started;
        ApiConstants.HOST = server.url();
        ApiConstants.API_HOST = server.apiHost();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Leaves the app logged in as the seeded front-desk user of hotel 301, through the app's own /logon call. */
    protected void login() {
        assertTrue(LoginApi.logon(RuntimeEnvironment.getApplication(), "front", "123456", null, "aPhone").isSuccess());
    }

    /** Runs the main looper (its clock 100 ms a step), where background loaders deliver, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // This is a wall-clock limit of 20 s. The looper's own clock advances separately, by 100
        // ms each round.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Gives background threads time to produce what the next looper step delivers.
            Thread.sleep(10);
        }
    }

    /** Waits until the activity starts another screen and returns that intent. */
    protected static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        final ShadowActivity shadow = shadowOf(activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity consumes the intent, so it is kept here to be returned.
                next[0] = shadow.getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }
}
