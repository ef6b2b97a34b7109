/*
 * Follows an order push from end to end. PushService is bound in-process, logging in makes the
 * push SDK ask for the service to start, and the test points the service at a local PushGateway
 * before starting it. Once the gateway has a login, it pushes an order message, and the app must
 * show a notification and acknowledge the message id. The notification's intent then leads through
 * LauncherActivity and HomeActivity to OrderCtripDetailActivity with order id 5001.
 */
package com.ctrip.pms.aphone.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.EditText;

import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.LauncherActivity;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.home.HomeActivity;
import com.ctrip.pms.aphone.ui.login.LoginActivity;
import com.ctrip.pms.aphone.ui.order.ApiOrderHanding.Ctrip.OrderCtripDetailActivity;
import com.ctrip.pms.server.PushGateway;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import ctrip.android.pushsdk.PushInterface;
import ctrip.android.pushsdk.PushSDK;
import ctrip.android.pushsdk.PushService;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PushGateway gateway;
    private ServiceController<PushService> service;

    @Before
    public void startGateway() throws Exception {
        gateway = PushGateway.start();
        // the SDK is a process-wide singleton: stop the one an earlier test's login left behind
        PushSDK.getInstance(app).stopPush();
    }

    @After
    public void stopGateway() {
        if (service != null) {
            // The service is built only inside the test, so it may be absent here.
            service.destroy();
        }
        gateway.stop();
    }

    /**
     * Polls the supplier, running the main looper each time, until it returns an intent.
     */
    private static Intent waitForStarted(final Callable<Intent> next) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                found[0] = next.call();
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void anOrderPushEndsAsANotificationWhoseTapOpensThatOrder() throws Exception {
        service = Robolectric.buildService(PushService.class);
        // The binder is taken before create and registered, so that the SDK's bindService reaches
        // this in-process service.
        IBinder binder = service.get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class), binder);
        service.create();

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name_edit)).setText("front");
        ((EditText) login.findViewById(R.id.user_password_edit)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        Intent start = waitForStarted(new Callable<Intent>() {
            @Override
            public Intent call() {
                Intent next = shadowOf(app).getNextStartedService();
                // Skips started services other than the START_ACTION one, recursing until that one
                // is found or none remain.
                return next == null || PushService.START_ACTION.equals(next.getAction()) ? next : call();
            }
        });
        // the SDK's own server setting, pointed at the replacement gateway, then the start the SDK asked for
        PushInterface.Stub.asInterface(binder).setServerConfig("127.0.0.1", gateway.port());
        // Started only after the server setting is applied, so that the first connection goes to
        // the gateway.
        service.withIntent(start).startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The gateway records each client login.
                return !gateway.logins.isEmpty();
            }
        });
        String acid = gateway.logins.get(0);
        assertTrue(acid, acid.startsWith("1001,"));

        assertEquals(1, gateway.push(acid, "m-5001", "2099-01-01 00:00:00", "New order", "Zhang Wei, Standard Double", "1|301|1001|5001"));
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the posted notification and the gateway's acknowledgement of the
                // message id.
                return shadowOf(nm).size() == 1 && gateway.acks.contains("m-5001");
            }
        });
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New order", shadowOf(notification).getContentTitle());

        // The intent saved in the notification's PendingIntent, as a tap would send it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, tap).setup().get();
        Intent home = waitForStarted(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(launcher).getNextStartedActivity();
            }
        });
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        final HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        Intent order = waitForStarted(new Callable<Intent>() {
            @Override
            public Intent call() {
                Intent next = shadowOf(homeActivity).getNextStartedActivity();
                // Skips started screens that have no Intent_Order_Id extra.
                return next == null || next.hasExtra("Intent_Order_Id") ? next : call();
            }
        });
        assertEquals(OrderCtripDetailActivity.class.getName(), order.getComponent().getClassName());
        // The order id from the push ends up as the extra.
        assertEquals("5001", String.valueOf(order.getExtras().get("Intent_Order_Id")));
    }
}
