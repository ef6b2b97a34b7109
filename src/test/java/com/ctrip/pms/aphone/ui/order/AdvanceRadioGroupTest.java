/*
 * Checks that AdvanceRadioGroup treats radio buttons nested in child rows as one group, whose
 * checked id is a button's position across all rows in layout order. A listener records each
 * change as a string in events and keeps the button it was asked to style in styled, and the test
 * compares what was recorded. A row added later at the top shifts the ids of the existing buttons.
 * A tap delivered through the group must then move the check to the new button and clear the old
 * one.
 */
package com.ctrip.pms.aphone.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdvanceRadioGroupTest {

    private final List<String> events = new ArrayList<String>();
    private RadioButton styled;

    /**
     * Builds a LinearLayout, horizontal by default, holding one RadioButton per text in argument
     * order; the row is not a radio group itself, so only the enclosing AdvanceRadioGroup can keep
     * the buttons exclusive.
     */
    private LinearLayout row(Activity activity, String... texts) {
        LinearLayout row = new LinearLayout(activity);
        for (String text : texts) {
            RadioButton button = new RadioButton(activity);
            button.setText(text);
            row.addView(button);
        }
        return row;
    }

    private void tap(View parent, View view) {
        int[] p = new int[2];
        int[] v = new int[2];
        parent.getLocationInWindow(p);
        view.getLocationInWindow(v);
        // Centre of the view in the parent's coordinates: both window positions are subtracted,
        // then half the size is added; e.g. a 100x40 button at window (20,300) under a parent at
        // (0,100) gives (70,220).
        float x = v[0] - p[0] + view.getWidth() / 2f;
        float y = v[1] - p[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The up event posts the click instead of running it, so the main looper must run before
        // any result is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkedIdIsTheIndexOverNestedAndAddedButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdvanceRadioGroup group = new AdvanceRadioGroup(activity);
        group.setOrientation(LinearLayout.VERTICAL);
        group.addView(row(activity, "a", "b"));
        activity.setContentView(group);
        group.setOnCheckedChangeListener(new AdvanceRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(AdvanceRadioGroup g, int checkedId) {
                events.add("checked " + checkedId);
            }

            @Override
            public void setNoCheckedStyle(List<RadioButton> noCheckedButtons) {
                events.add("others " + noCheckedButtons.size());
            }

            @Override
            public void setCheckedStyle(RadioButton radioButton) {
                styled = radioButton;
            }
        });

        // Index 1 is "b"; the other list holds only "a", hence "others 1".
        group.check(1);
        assertEquals("[checked 1, others 1]", events.toString());
        assertSame(group.getRadioButton(1), styled);

        LinearLayout added = row(activity, "c", "d");
        // Inserted before the first row, so the order becomes c, d, a, b and "b" is now index 3;
        // the idle lets the layout pass run so tap reads real positions.
        group.addView(added, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RadioButton b = group.getRadioButton(3);
        tap(group, added.getChildAt(1));
        // Tapping "d", now index 1, reports id 1 again, together with the three other buttons.
        assertEquals("[checked 1, others 1, checked 1, others 3]", events.toString());
        assertTrue(((RadioButton) added.getChildAt(1)).isChecked());
        assertFalse(b.isChecked());

        // -1 clears the check without adding an event, so the count stays at four.
        group.check(-1);
        assertFalse(((RadioButton) added.getChildAt(1)).isChecked());
        assertEquals(4, events.size());
    }
}
