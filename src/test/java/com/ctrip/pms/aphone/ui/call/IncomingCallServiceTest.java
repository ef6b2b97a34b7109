/*
 * Checks that a ringing call from a number held in the local call-info table adds one overlay view
 * that names the guest, while a number not held there adds none. The test signs in, gives the app
 * a connected Wi-Fi network and creates the service. It then waits until the database holds the
 * guest's number before any call rings. The ring helper drives the phone state, sends the
 * broadcast and drains the main looper, so the views it returns reflect that one call.
 */
package com.ctrip.pms.aphone.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.db.PMSDBHelper;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallServiceTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fakes an incoming call from number and returns every view the window manager holds
     * afterwards. The shadow's call state is set first, so code that asks TelephonyManager sees
     * RINGING with the same number the broadcast carries as its incoming_number extra.
     */
    private List<View> ring(String number) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", number));
        // Broadcast receivers run on the main looper, so idling it lets their work, including any
        // overlay they add, finish before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    @Test
    public void aRingingKnownNumberShowsTheGuestsNameAndAnUnknownOneNothing() throws Exception {
        login();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ServiceController<IncomingCallService> service = Robolectric.buildService(IncomingCallService.class).create();
        // The guest's row shows up only some time after the service is created. Ringing before
        // queryCallInfoByNumber finds it would add no view.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PMSDBHelper.getinstance(app).queryCallInfoByNumber("13700000001") != null;
            }
        });

        // The unknown number rings first and must add nothing, so the single view counted next
        // belongs to the known number.
        assertTrue(ring("13911112222").isEmpty());
        List<View> banner = ring("13700000001");
        assertEquals(1, banner.size());
        assertEquals("Huang Lei", ((TextView) banner.get(0).findViewById(R.id.incoming_call_name)).getText().toString());
        service.destroy();
    }
}
