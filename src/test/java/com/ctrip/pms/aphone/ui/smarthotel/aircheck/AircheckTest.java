/*
 * Tests the air-check tab of the smart hotel screen. It checks that a sensor page charts the PM2.5
 * readings the server returns, and that a sensor can be added by id, renamed and removed.
 * openAirTab logs in, builds the activity and selects the tab. showPage then reaches one sensor
 * page through the main fragment's pager. start checks which screen an intent targets before
 * building it, and finishAfter clicks a button and waits for that screen to close.
 */
package com.ctrip.pms.aphone.ui.smarthotel.aircheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.smarthotel.SmartHotelActivity;
import com.ctrip.pms.common.api.AirCheckApi;
import com.ctrip.pms.common.api.response.SmartAirGetPM25DataResponse;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AircheckTest extends AppTest {

    /**
     * Kept so that a test can pause and resume the activity, which makes it reload its sensors.
     */
    private ActivityController<SmartHotelActivity> controller;
    private SmartHotelActivity activity;

    @Before
    public void openAirTab() throws Exception {
        login();
        controller = Robolectric.buildActivity(SmartHotelActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.vAircheckRadioBtn).performClick();
    }

    /** The sensor page at the pager's position, once its readings have been charted. */
    private AircheckDevFragment showPage(final int position) throws Exception {
        // The air-check main fragment is read as the second fragment in the activity's manager.
        final AircheckMainFragment main = (AircheckMainFragment) activity.getSupportFragmentManager().getFragments().get(1);
        final ViewPager pager = (ViewPager) main.getView().findViewById(R.id.vViewPager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Pages exist only after the sensor list has loaded, so the test waits until the
                // adapter has a page at this position.
                return pager.getAdapter() != null && pager.getAdapter().getCount() > position;
            }
        });
        // Jumps without a smooth scroll. Idling the main looper for 300 ms then lets the pager
        // create and attach the page's fragment.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AircheckDevFragment page = null;
        // Every child fragment is cast to AircheckDevFragment. The page kept is the one whose
        // mIndex matches the requested position.
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (f != null && ((AircheckDevFragment) f).mIndex == position) {
                page = (AircheckDevFragment) f;
            }
        }
        final LineChart chart = (LineChart) page.getView().findViewById(R.id.vLineChart);
        // The chart gets its data only after the page's readings come back from the server.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chart.getData() != null;
            }
        });
        return page;
    }

    private BaseActivity start(Intent intent, Class<? extends BaseActivity> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void finishAfter(final BaseActivity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    @Test
    public void sensorPageChartsThePm25ReadingsOfTheServer() throws Exception {
        LineChart chart = (LineChart) showPage(0).getView().findViewById(R.id.vLineChart);
        // Reads sensor AQ1001's readings directly through the API, from the same server the page
        // used, to use as the expected values.
        List<SmartAirGetPM25DataResponse.PM25Data> readings = AirCheckApi.getPM25Data(activity, "AQ1001").PM25Data;
        ILineDataSet line = chart.getData().getDataSets().get(0);
        // The chart's first data set is expected to hold 24 points.
        assertEquals(24, line.getEntryCount());
        for (int i = 0; i < readings.size(); i++) {
            // Each point's y value must equal the matching reading exactly, because the allowed
            // delta is 0.
            assertEquals(readings.get(i).PM25, line.getEntryForIndex(i).getY(), 0f);
        }
    }

    @Test
    public void sensorIsAddedByIdRenamedAndRemoved() throws Exception {
        activity.findViewById(R.id.vAddDeviceLayout).performClick();
        // Adding a sensor opens the scan screen. There the id is typed in by hand, and Next opens
        // the naming screen.
        BaseActivity scan = start(shadowOf(activity).getNextStartedActivity(), DeviceScanActivity.class);
        ((TextView) scan.findViewById(R.id.vSensorIdEt)).setText("AQ2002");
        scan.findViewById(R.id.vNextBtn).performClick();
        BaseActivity name = start(shadowOf(scan).getNextStartedActivity(), NewDevSetActivity.class);
        ((TextView) name.findViewById(R.id.vNewDevNameEt)).setText("Kitchen");
        finishAfter(name, R.id.vSaveBtn);
        assertEquals("Kitchen", server.store.airDevice("AQ2002").DeviceName);

        // Pausing and resuming makes the tab reload its list, so the new sensor shows up as page 1
        // after AQ1001 on page 0.
        controller.pause().resume();
        View page = showPage(1).getView();
        page.findViewById(R.id.vEditBtn).performClick();
        // The edit menu's first item opens the naming screen again for a rename.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        BaseActivity rename = start(shadowOf(activity).getNextStartedActivity(), NewDevSetActivity.class);
        ((TextView) rename.findViewById(R.id.vNewDevNameEt)).setText("Bar");
        finishAfter(rename, R.id.vSaveBtn);
        assertEquals("Bar", server.store.airDevice("AQ2002").DeviceName);

        page.findViewById(R.id.vEditBtn).performClick();
        // The second item asks for removal. The dialog's right button confirms it, and the test
        // then waits for the server record to disappear.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_dialog_right).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.store.airDevice("AQ2002") == null;
            }
        });
        assertNull(server.store.airDevice("AQ2002"));
    }
}
