// Stand-in for MPAndroidChart v3 (v3.0.0-beta1 API): com.github.mikephil.charting.data.LineDataSet.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineDataSet implements ILineDataSet {

	public enum Mode {
		LINEAR, CUBIC_BEZIER
	}

	private List<Entry> mValues;
	private String mLabel;
	private Mode mMode = Mode.LINEAR;
	private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
	private boolean mDrawValues = true;
	private int mColor = Color.rgb(140, 234, 255);
	private boolean mDrawCircleHole = true;
	private int mCircleColor = Color.rgb(140, 234, 255);
	private boolean mDrawCircles = true;

	public LineDataSet(List<Entry> yVals, String label) {
		mValues = yVals == null ? new ArrayList<Entry>() : yVals;
		mLabel = label;
	}

	@Override
	public int getEntryCount() {
		return mValues.size();
	}

	@Override
	public Entry getEntryForIndex(int index) {
		return mValues.get(index);
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	@Override
	public Mode getMode() {
		return mMode;
	}

	public void setAxisDependency(YAxis.AxisDependency dependency) {
		mAxisDependency = dependency;
	}

	@Override
	public YAxis.AxisDependency getAxisDependency() {
		return mAxisDependency;
	}

	/**
	 * Stored only; this stub's chart draws no value labels, unlike MPAndroidChart.
	 */
	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}

	public void setColor(int color) {
		mColor = color;
	}

	@Override
	public int getColor() {
		return mColor;
	}

	/**
	 * Stored only; circles are always drawn filled here, while MPAndroidChart draws a hole in them
	 * when this is on.
	 */
	public void setDrawCircleHole(boolean enabled) {
		mDrawCircleHole = enabled;
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	@Override
	public int getCircleColor(int index) {
		return mCircleColor;
	}

	public void setDrawCircles(boolean enabled) {
		mDrawCircles = enabled;
	}

	@Override
	public boolean isDrawCirclesEnabled() {
		return mDrawCircles;
	}
}
