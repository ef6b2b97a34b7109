/*
 * Checks that LineChart draws one circle per entry, at evenly spaced x positions by index and at
 * heights proportional to the values with the y axis starting at zero. It also checks that a tap
 * selects the entry nearest to it in x. Circle centres are captured from a Canvas whose drawCircle
 * records them.
 */
package com.android.common.chart.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.common.chart.data.Entry;
import com.android.common.chart.data.LineData;
import com.android.common.chart.data.LineDataSet;
import com.android.common.chart.interfaces.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LineChartTest {

    @Test
    public void entriesAreDrawnAtTheirIndexAndValueAndATouchSelectsTheNearest() {
        LineChart chart = new LineChart(RuntimeEnvironment.getApplication());
        ArrayList<Entry> values = new ArrayList<Entry>(
                Arrays.asList(new Entry(10, 0), new Entry(30, 1), new Entry(20, 2)));
        chart.setData(new LineData(new ArrayList<String>(Arrays.asList("05/01", "05/02", "05/03")),
                new LineDataSet(values, null)));
        // Gives the chart a size of 400 by 300; without a layout there is no room to draw
        // anything.
        chart.layout(0, 0, 400, 300);

        final List<float[]> points = new ArrayList<float[]>();
        // Only circle calls are recorded, which gives one point per entry dot.
        chart.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                points.add(new float[] { cx, cy });
            }
        });

        assertEquals(3, points.size());
        float step = points.get(1)[0] - points.get(0)[0];
        assertTrue(step > 0);
        assertEquals(step, points.get(2)[0] - points.get(1)[0], 0.01f);
        // the y axis starts at zero: heights above the base line are proportional to the values
        float base = points.get(0)[1] + (points.get(0)[1] - points.get(1)[1]) / 2f;
        // Expected ratios are 30/10 for the second dot and 20/10 for the third.
        assertEquals(3f, (base - points.get(1)[1]) / (base - points.get(0)[1]), 0.01f);
        assertEquals(2f, (base - points.get(2)[1]) / (base - points.get(0)[1]), 0.01f);

        final List<Entry> selected = new ArrayList<Entry>();
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex) {
                selected.add(e);
            }

            @Override
            public void onNothingSelected() {
            }
        });
        long t = SystemClock.uptimeMillis();
        // Two thirds of the way from the second dot to the third, so the third entry is the
        // nearest.
        float x = points.get(2)[0] - step / 3;
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 100, 0));
        assertEquals(1, selected.size());
        // The listener must receive the very Entry instance that was passed in, not a copy.
        assertSame(values.get(2), selected.get(0));
    }
}
