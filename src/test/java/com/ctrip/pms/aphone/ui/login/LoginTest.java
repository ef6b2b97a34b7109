/*
 * Tests the sign-in screen and the screens it leads to, using the test server's store as the
 * record of what reached the server. It covers the seeded account reaching home, an SRM account
 * opening its module page from a cached copy, refused passwords and names, the forgotten-password
 * chain and switching the API host from settings. Screens started by a click are built by the test
 * from the recorded intent, in the order the app chains them. Values the server issues, such as
 * captchas and SMS codes, are read back from its store.
 */
package com.ctrip.pms.aphone.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ServerUrlSetActivity;
import com.ctrip.pms.aphone.ui.home.HomeActivity;
import com.ctrip.pms.common.api.ApiConstants;
import com.ctrip.pms.common.api.LoginApi;
import com.ctrip.pms.server.PmsServer;
import com.nornetec.android.srm.WebActivity;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.SharepreferenceManager;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills in both fields and clicks login, then returns the screen without waiting for the
     * request.
     */
    private static LoginActivity login(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.user_name_edit, user);
        type(activity, R.id.user_password_edit, password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void theSeededAccountReachesHome() throws Exception {
        assertEquals(HomeActivity.class.getName(), nextStarted(login("front", "123456")).getComponent().getClassName());
    }

    @Test
    public void anSrmAccountOpensTheModulesConfiguredPage() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // Points the SRM code at the test server through the stored serverUrl preference.
        SharepreferenceManager.setString(app, "serverUrl", server.url());
        server.store.SrmModule.moduleVersion = "4.4.6";
        Intent web = nextStarted(login("supplier", "123456"));
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url() + "/srm_hy/html/home.html", web.getStringExtra("url"));
        // The test waits until the stored NEW_MODULE_FLAG reads "1" before opening the page.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(DataStore.getString(Constant.NEW_MODULE_FLAG, app));
            }
        });

        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView view = (WebView) page.findViewById(R.id.webview);
        // The page must load the cached copy of home.html under the app's cache path, not the
        // server URL it was given.
        String local = Uri.fromFile(new File(QTools.getCachePath(app), "srm_hy/html/home.html")).toString();
        assertEquals(local, shadowOf(view).getLastLoadedUrl());
        // A relative URL resolves against the cached page's folder: ".../srm_hy/html/home.html"
        // becomes ".../srm_hy/preLoad.config?x=1". Idling the looper lets the queued load run
        // before the URL is read.
        page.loadUrl("../preLoad.config?x=1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(local.replace("html/home.html", "preLoad.config?x=1"), shadowOf(view).getLastLoadedUrl());
        // A path starting with "/" goes to the server instead, giving server.url() +
        // "/v2/other.html".
        page.loadUrl("/v2/other.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.url() + "/v2/other.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
        LoginActivity activity = login("front", "654321");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        // One wrong password is counted once against the account.
        assertEquals(1, (int) server.store.failedLogins.get("front"));
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyUserNameIsRefusedBeforeAnyRequest() throws Exception {
        LoginActivity activity = login("", "123456");
        assertEquals(activity.getString(R.string.login_username_empty), ShadowToast.getTextOfLatestToast());
        // An empty name is refused on the device. No failed login and no session reach the store.
        assertTrue(server.store.failedLogins.isEmpty() && server.store.sessions.isEmpty());
    }

    @Test
    public void theResetChainChangesThePassword() throws Exception {
        serveSrmPaths();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_name_edit, "front");
        // The user name is typed before the forgotten-password link is clicked.
        login.findViewById(R.id.login_forget).performClick();
        Intent toPhone = nextStarted(login);
        assertEquals(LoginForgetPhone.class.getName(), toPhone.getComponent().getClassName());

        final LoginForgetPhone phone = Robolectric.buildActivity(LoginForgetPhone.class, toPhone).setup().get();
        // The captcha image loads after the screen opens. Its value is only in the store once the
        // image is shown.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) phone.findViewById(R.id.forget_captcha_iv)).getDrawable() != null;
            }
        });
        type(phone, R.id.forget_phone_et, "13800138000");
        // Takes the first captcha in the store, which is the one just shown as long as no other
        // was issued.
        type(phone, R.id.forget_captcha_et, server.store.captchas.values().iterator().next());
        phone.findViewById(R.id.next).performClick();
        Intent toCode = nextStarted(phone);

        LoginForgetCheckcode code = Robolectric.buildActivity(LoginForgetCheckcode.class, toCode).setup().get();
        // The newest outbox message holds the code. The regex keeps its first six-digit run, so
        // "Code 123456 expires" becomes "123456".
        String sms = server.store.outbox.get(server.store.outbox.size() - 1).Content;
        type(code, R.id.forget_checkcode_et, sms.replaceAll("\\D*(\\d{6}).*", "$1"));
        code.findViewById(R.id.next).performClick();
        Intent toReset = nextStarted(code);

        LoginForgetReset reset = Robolectric.buildActivity(LoginForgetReset.class, toReset).setup().get();
        type(reset, R.id.forget_new_password, "abcdef1");
        type(reset, R.id.forget_new_password_repeat, "abcdef1");
        reset.findViewById(R.id.next).performClick();
        final LoginForgetReset done = reset;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.isFinishing();
            }
        });
        // A direct logon with the new password succeeding proves the reset changed it on the
        // server.
        assertTrue(LoginApi.logon(RuntimeEnvironment.getApplication(), "front", "abcdef1", null, "aPhone").isSuccess());
    }

    @Test
    public void theSettingsScreensUrlTakesTheNextRequest() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_setting).performClick();
        Intent toSettings = shadowOf(login).getNextStartedActivity();
        ServerUrlSetActivity settings = Robolectric.buildActivity(ServerUrlSetActivity.class, toSettings).setup().get();
        // A second server is started, and finally stops it even when an assertion fails.
        PmsServer other = PmsServer.start();
        try {
            type(settings, R.id.url_edit_login_text, other.apiHost());
            settings.findViewById(R.id.setBtn).performClick();
            // The settings button changes ApiConstants.API_HOST at once.
            assertEquals(other.apiHost(), ApiConstants.API_HOST);
            assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
            nextStarted(login("front", "123456"));
            // The next sign-in opens a session on the new server only; the original server's store
            // stays empty.
            assertEquals(1, other.store.sessions.size());
            assertTrue(server.store.sessions.isEmpty());
        } finally {
            other.stop();
        }
    }
}
