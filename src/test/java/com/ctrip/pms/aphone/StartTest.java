/*
 * Checks where a start ends up: a fresh start reaches login, a screen that needs login sends a
 * logged-out user there and finishes, and a saved account logs in again from the launcher. Two
 * update flows are also covered. In the first, a newer SRM module is downloaded on one start and
 * unpacked on the next, and WebActivity then loads it from the cache. In the second,
 * AutoUpdateService fetches an app update on Wi-Fi and the next start offers it. Every test runs
 * against the server that AppTest starts.
 */
package com.ctrip.pms.aphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.ctrip.pms.aphone.ui.home.HomeActivity;
import com.ctrip.pms.aphone.ui.login.LoginActivity;
import com.ctrip.pms.aphone.update.AutoUpdateService;
import com.ctrip.pms.common.preference.AppPreference;
import com.ctrip.pms.common.utils.Env;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    /**
     * Builds the activity and returns the first screen it starts.
     */
    private static Intent startAndWait(Class<? extends android.app.Activity> launcher) throws Exception {
        return nextStarted(Robolectric.buildActivity(launcher).setup().get());
    }

    @Test
    public void aFreshStartLandsOnLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), startAndWait(LauncherActivity.class).getComponent().getClassName());
    }

    @Test
    public void aScreenThatNeedsLoginSendsALoggedOutUserToLogin() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void aStartWithASavedAccountLogsInPastTheLauncher() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.user_name_edit)).setText("front");
        ((android.widget.EditText) login.findViewById(R.id.user_password_edit)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // With the server's sessions dropped, the next start can only reach home by logging in
        // again.
        server.store.sessions.clear();

        assertEquals(HomeActivity.class.getName(), startAndWait(LauncherActivity.class).getComponent().getClassName());
        // Exactly one new session shows that the launcher logged in by itself.
        assertEquals("the launcher logged in again", 1, server.store.sessions.size());
    }

    @Test
    public void aNewerModuleIsDownloadedAndPutInPlaceOnTheNextStart() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // A stored server URL and the logged-in flag send the launcher to WebActivity.
        SharepreferenceManager.setString(app, "serverUrl", server.url());
        SharepreferenceManager.setBoolean(app, "is_logined", true);
        // The server now offers a module newer than the installed 4.4.5.
        server.store.SrmModule.moduleVersion = "4.4.6";
        assertEquals(WebActivity.class.getName(), startAndWait(LauncherActivity.class).getComponent().getClassName());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The flag set to "1" marks the download as done.
                return "1".equals(DataStore.getString(Constant.NEW_MODULE_FLAG, app));
            }
        });
        // The download alone does not replace the installed module.
        assertEquals("4.4.5", QTools.getModuleVersion(app));

        // The second start puts the downloaded module in place.
        Intent web = startAndWait(LauncherActivity.class);
        assertEquals("4.4.6", QTools.getModuleVersion(app));
        File home = new File(QTools.getCachePath(app), "srm_hy/html/home.html");
        assertTrue(new String(Files.readAllBytes(home.toPath()), "UTF-8").contains("4.4.6"));
        WebActivity shown = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // loadPage finds the unpacked file and loads its file URI with nothing appended.
        assertEquals(Uri.fromFile(home).toString(), shadowOf((WebView) shown.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void onWifiTheAutoUpdateServiceDownloadsANewerAppThatTheNextStartOffers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Auto-download must be enabled and the active network must be Wi-Fi for the launcher to
        // start the service.
        AppPreference.setAutoUpdateApkFn(app, true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        startAndWait(LauncherActivity.class);
        Intent start = shadowOf((android.app.Application) app).getNextStartedService();
        // Resolves the started intent to confirm that it names AutoUpdateService.
        assertEquals(AutoUpdateService.class.getName(), app.getPackageManager().resolveService(start, 0).serviceInfo.name);

        // The server now offers version code 30.
        server.store.AppVersion.VersionCode = 30;
        server.store.AppVersion.VersionName = "2.8.0";
        final AutoUpdateService service = Robolectric.buildService(AutoUpdateService.class, start).create().startCommand(0, 1).get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The service stops itself once the download has finished.
                return shadowOf(service).isStoppedBySelf();
            }
        });
        assertEquals(30, AppPreference.getNewAppVersionCode(app));
        // The stored file holds exactly the bytes the server sent.
        assertEquals("PMS 2.8.0.apk", new String(Files.readAllBytes(new File(Env.NewApkFilePath).toPath())));

        LauncherActivity offered = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_dialog_msg);
        // The next launcher asks whether to install the version already downloaded on Wi-Fi.
        assertEquals("客栈通新版本已在WIFI环境完成下载,立即安装吗?", msg.getText().toString());
        // The left button lets the start go on to login.
        ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_dialog_left).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(offered).getComponent().getClassName());
    }
}
