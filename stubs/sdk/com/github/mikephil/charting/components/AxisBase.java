// Stand-in for MPAndroidChart v3 (v3.0.0-beta1 API): com.github.mikephil.charting.components.AxisBase.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.AxisValueFormatter;

public abstract class AxisBase {

	protected boolean mEnabled = true;
	protected int mTextColor = Color.BLACK;
	protected float mTextSize = 10f;
	protected boolean mDrawGridLines = true;
	protected boolean mDrawAxisLine = true;
	protected int mLabelCount = 6;
	protected AxisValueFormatter mAxisValueFormatter;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public int getTextColor() {
		return mTextColor;
	}

	public void setTextSize(float size) {
		mTextSize = size;
	}

	public float getTextSize() {
		return mTextSize;
	}

	/**
	 * Stored only; this stub's chart draws no grid lines.
	 */
	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public void setDrawAxisLine(boolean enabled) {
		mDrawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return mDrawAxisLine;
	}

	/**
	 * Does nothing here; MPAndroidChart draws the grid lines dashed with these lengths and phase.
	 */
	public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
	}

	public void setLabelCount(int count) {
		mLabelCount = count;
	}

	public int getLabelCount() {
		return mLabelCount;
	}

	public void setValueFormatter(AxisValueFormatter f) {
		mAxisValueFormatter = f;
	}

	public AxisValueFormatter getValueFormatter() {
		return mAxisValueFormatter;
	}
}
