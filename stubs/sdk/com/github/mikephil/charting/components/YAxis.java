// Stand-in for MPAndroidChart v3 (v3.0.0-beta1 API): com.github.mikephil.charting.components.YAxis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	public enum AxisDependency {
		LEFT, RIGHT
	}

	private AxisDependency mAxisDependency;
	private float mSpacePercentTop = 10f;
	private float mSpacePercentBottom = 10f;
	private boolean mCustomAxisMin = false;
	private float mAxisMinimum;

	public YAxis(AxisDependency position) {
		mAxisDependency = position;
	}

	/**
	 * Does nothing here; MPAndroidChart draws a line at zero when enabled.
	 */
	public void setDrawZeroLine(boolean enabled) {
	}

	public void setSpaceTop(float percent) {
		mSpacePercentTop = percent;
	}

	public float getSpaceTop() {
		return mSpacePercentTop;
	}

	public void setSpaceBottom(float percent) {
		mSpacePercentBottom = percent;
	}

	public float getSpaceBottom() {
		return mSpacePercentBottom;
	}

	public void setAxisMinValue(float min) {
		mCustomAxisMin = true;
		mAxisMinimum = min;
	}

	public boolean isAxisMinCustom() {
		return mCustomAxisMin;
	}

	public float getAxisMinimum() {
		return mAxisMinimum;
	}
}
