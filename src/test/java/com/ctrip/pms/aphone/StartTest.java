package com.ctrip.pms.aphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ctrip.pms.aphone.ui.home.HomeActivity;
import com.ctrip.pms.aphone.ui.login.LoginActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    private static Intent startAndWait(Class<? extends android.app.Activity> launcher) throws Exception {
        final ShadowActivity shadow = shadowOf(Robolectric.buildActivity(launcher).setup().get());
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadow.getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    @Test
    public void aFreshStartLandsOnLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), startAndWait(LauncherActivity.class).getComponent().getClassName());
    }
}
