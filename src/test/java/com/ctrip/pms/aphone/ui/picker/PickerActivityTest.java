/*
 * Opens the picker with a title, no preselected row and three choices, then checks both ways it
 * can end: tapping a row finishes with RESULT_OK and that row's index in selectedIndex, while back
 * finishes with RESULT_CANCELED and no result intent.
 */
package com.ctrip.pms.aphone.ui.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest extends AppTest {

    /**
     * Each call logs in and builds a fresh activity, so the back check does not see the first
     * picker's result.
     */
    private PickerActivity open() {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickerActivity.class);
        intent.putExtra("title", "Room type");
        // -1 lies outside the three rows, so no row starts selected.
        intent.putExtra("selectedIndex", -1);
        intent.putExtra("Array2", new ArrayList<String>(Arrays.asList("Single", "Double", "Suite")));
        return Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
    }

    @Test
    public void tappedRowIsReturned_backReturnsNothing() {
        PickerActivity picker = open();
        ListView list = (ListView) picker.findViewById(R.id.picker_listView);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is Double; the row view is inflated from the adapter only to give the click a
        // view, and the same index 1 must come back in the result.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("selectedIndex", -1));

        PickerActivity back = open();
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertNull(shadowOf(back).getResultIntent());
    }
}
