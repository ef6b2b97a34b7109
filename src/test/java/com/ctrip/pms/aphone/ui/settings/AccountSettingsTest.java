/*
 * Robolectric tests of the account screens: renaming, binding a phone by SMS code, push settings,
 * feedback, the message center and logout. Each is checked against the server store and local
 * preferences. logIn signs in and keeps the store's record for the "front" user, whose fields the
 * tests read after a screen saves. A test can route a server call to its own handler to check how
 * a screen handles an unexpected reply. Polling through waitFor covers the asynchronous requests
 * each screen makes.
 */
package com.ctrip.pms.aphone.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.common.pulltorefresh.library.PullToRefreshListView;
import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.preference.AppPreference;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.ModifyRealNameResponse;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.pms.server.PmsServer;
import com.ctrip.pms.server.Store;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest extends AppTest {

    private Store.User user;

    @Before
    public void logIn() {
        login();
        // The record is looked up once, so the asserts read the same object the server changes
        // when it handles the requests.
        user = server.store.userByLogin("front");
    }

    @Test
    public void renameSavesTheNameOnTheServerAndLocally() throws Exception {
        final UserAccountUpdateNameActivity activity = Robolectric.buildActivity(UserAccountUpdateNameActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.vUserNameEt)).setText("Li Lei");
        activity.findViewById(R.id.vSubmitBtn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("Li Lei", user.RealName);
        // The new name must be kept both on the server's user and in the local user preference.
        assertEquals("Li Lei", UserPreference.getUserName(activity));
    }

    @Test
    public void renameTheServerDidNotMakeKeepsTheScreenOpen() throws Exception {
        // ModifyRealName answers with an empty response, so the rename is not confirmed. The
        // screen must stay open and the local name stay unchanged.
        server.route("ModifyRealName", false, new PmsServer.Handler() {
            @Override
            public BaseResponse handle(PmsServer.Call c) {
                return new ModifyRealNameResponse();
            }
        });
        UserAccountUpdateNameActivity activity = Robolectric.buildActivity(UserAccountUpdateNameActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.vUserNameEt)).setText("Li Lei");
        activity.findViewById(R.id.vSubmitBtn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertFalse(activity.isFinishing());
        assertFalse("Li Lei".equals(UserPreference.getUserName(activity)));
    }

    @Test
    public void bindPhoneTakesTheCodeFromTheSmsAndRefusesAWrongOne() throws Exception {
        final BindPhoneNumberActivity activity = Robolectric.buildActivity(BindPhoneNumberActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phoneNoEt)).setText("13900139000");
        activity.findViewById(R.id.getAuthCodeBtn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the code SMS in the outbox and for the progress dialog to close, so
                // later taps reach the screen.
                return !server.store.outbox.isEmpty() && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Store.Sms sms = server.store.outbox.get(server.store.outbox.size() - 1);
        assertEquals("13900139000", sms.Mobile);
        // Keeping only the digits of the message gives the code.
        String code = sms.Content.replaceAll("\\D", "");

        EditText codeEt = (EditText) activity.findViewById(R.id.authCodeEt);
        // Any value other than the real code will do; if the code happens to be "000000", "111111"
        // is used instead.
        codeEt.setText("000000".equals(code) ? "111111" : "000000");
        activity.findViewById(R.id.sendBindBtn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "请填写正确的短信验证码".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The wrong code leaves the earlier verified mobile in place and the screen open.
        assertEquals("13800138000", user.VerifiedMobile);
        assertFalse(activity.isFinishing());

        codeEt.setText(code);
        activity.findViewById(R.id.sendBindBtn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("13900139000", user.VerifiedMobile);
    }

    @Test
    public void turningOrderPushOffIsStoredOnTheServer() throws Exception {
        final PushSettingActivity activity = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        final ToggleButton orderPush = (ToggleButton) activity.findViewById(R.id.setting_order_push_switch);
        final View tips = activity.findViewById(R.id.setting_push_tips_layout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the loaded settings: push on and the tips shown.
                return orderPush.isChecked() && tips.getVisibility() == View.VISIBLE;
            }
        });
        orderPush.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Any device option EnableOrderPush with value "F" counts as the switch being
                // stored as off.
                for (Store.DeviceOption o : server.store.deviceOptions) {
                    if ("EnableOrderPush".equals(o.OptionKey) && "F".equals(o.OptionValue)) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertEquals(View.GONE, tips.getVisibility());
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneIsNot() throws Exception {
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = (EditText) activity.findViewById(R.id.content);
        activity.findViewById(R.id.save).performClick();
        // An empty feedback is refused with the content_not_null toast and nothing is stored, so
        // the list later holds exactly one question.
        assertEquals(activity.getString(R.string.content_not_null), ShadowToast.getTextOfLatestToast());

        content.setText("The room map is slow");
        activity.findViewById(R.id.save).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(1, server.store.questions.size());
        assertEquals("The room map is slow", server.store.questions.get(0).QuestionContent);
    }

    @Test
    public void messagesListShowsSummariesAndANoticeOpensItsFullText() throws Exception {
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 2;
            }
        });
        int notice = -1;
        // Starts at 1 and stops before the last position, skipping the pull-to-refresh header and
        // footer rows.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("System notice".equals(((TextView) row.findViewById(R.id.message_title_tv)).getText().toString())) {
                notice = i;
                assertEquals("New app version", ((TextView) row.findViewById(R.id.message_content_tv)).getText().toString());
            }
        }
        assertTrue(notice > 0);
        // Passing the adapter position opens the notice the loop found.
        list.performItemClick(null, notice, 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageDetailsActivity.class.getName(), next.getComponent().getClassName());
        MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class, next).setup().get();
        WebView webView = (WebView) details.findViewById(R.id.message_details_webview);
        assertEquals("Version 2.7.9 adds smart lock passwords by SMS.", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void logoutReturnsToLoginAndEndsTheSession() throws Exception {
        SystemMgrActivity activity = Robolectric.buildActivity(SystemMgrActivity.class).setup().get();
        activity.findViewById(R.id.login_button).performClick();
        // Logout asks for confirmation; the right button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_dialog_right).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ctrip.pms.aphone.ui.login.LoginActivity", next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(AppPreference.isLogin(activity));
        final Context context = activity.getApplicationContext();
        // Ending the server session and clearing the hotel id happen after the screen has
        // finished, so both are polled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.store.sessions.isEmpty() && AppPreference.getHotelId(context).isEmpty();
            }
        });
    }
}
