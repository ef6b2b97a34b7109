/*
 * Walks the app from LauncherActivity through login to the home screen, against the server that
 * AppTest starts, and prints each screen's name and the home screen's figures. Each next screen is
 * built from the intent its predecessor started, because Robolectric records activity starts
 * instead of performing them.
 */
package com.ctrip.pms.aphone;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ctrip.pms.aphone.ui.home.HomeActivity;
import com.ctrip.pms.aphone.ui.login.LoginActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's run command: the app from its launcher against the replacement server, printing each screen it reaches.
 * Run with: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp extends AppTest {

    /**
     * Prints the short class name from the intent's component, then creates that activity with the
     * intent.
     */
    private static <T extends Activity> T show(Intent intent, Class<T> type) {
        System.out.println("== Screen: " + intent.getComponent().getShortClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void run() throws Exception {
        System.out.println("== Replacement server: " + server.url());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        System.out.println("== Screen: LauncherActivity");
        // The first screen the launcher starts is expected to be login.
        LoginActivity login = show(nextStarted(launcher), LoginActivity.class);
        System.out.println("   logging in as front / 123456");
        ((EditText) login.findViewById(R.id.user_name_edit)).setText("front");
        ((EditText) login.findViewById(R.id.user_password_edit)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        final HomeActivity home = show(nextStarted(login), HomeActivity.class);
        // Home fills in its figures from background calls; a non-empty points text shows that they
        // have been delivered.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(home, R.id.home_point).length() > 0;
            }
        });
        System.out.println("   hotel: " + text(home, R.id.hotelname));
        System.out.println("   unhandled new orders: " + text(home, R.id.main_unprocess));
        System.out.println("   rooms left tonight: " + text(home, R.id.home_room_remaining));
        System.out.println("   grade: " + text(home, R.id.home_rank) + ", points: " + text(home, R.id.home_point));
    }
}
