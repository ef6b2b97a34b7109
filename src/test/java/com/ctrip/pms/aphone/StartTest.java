package com.ctrip.pms.aphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ctrip.pms.aphone.ui.home.HomeActivity;
import com.ctrip.pms.aphone.ui.login.LoginActivity;
import com.nornetec.android.srm.WebActivity;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.SharepreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    private static Intent startAndWait(Class<? extends android.app.Activity> launcher) throws Exception {
        return next(Robolectric.buildActivity(launcher).setup().get());
    }

    private static Intent next(android.app.Activity activity) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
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

    @Test
    public void aScreenThatNeedsLoginSendsALoggedOutUserToLogin() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void aStartWithASavedAccountLogsInPastTheLauncher() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.user_name_edit)).setText("front");
        ((android.widget.EditText) login.findViewById(R.id.user_password_edit)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
        server.store.sessions.clear();

        assertEquals(HomeActivity.class.getName(), startAndWait(LauncherActivity.class).getComponent().getClassName());
        assertEquals("the launcher logged in again", 1, server.store.sessions.size());
    }

    @Test
    public void aNewerModuleIsDownloadedAndPutInPlaceOnTheNextStart() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        SharepreferenceManager.setString(app, "serverUrl", server.url());
        SharepreferenceManager.setBoolean(app, "is_logined", true);
        server.store.SrmModule.moduleVersion = "4.4.6";
        assertEquals(WebActivity.class.getName(), startAndWait(LauncherActivity.class).getComponent().getClassName());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(DataStore.getString(Constant.NEW_MODULE_FLAG, app));
            }
        });
        assertEquals("4.4.5", QTools.getModuleVersion(app));

        Intent web = startAndWait(LauncherActivity.class);
        assertEquals("4.4.6", QTools.getModuleVersion(app));
        File home = new File(QTools.getCachePath(app), "srm_hy/html/home.html");
        assertTrue(new String(Files.readAllBytes(home.toPath()), "UTF-8").contains("4.4.6"));
        WebActivity shown = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(Uri.fromFile(home).toString(), shadowOf((WebView) shown.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
