// Stand-in for MPAndroidChart v3 (v3.0.0-beta1 API): com.github.mikephil.charting.components.Legend.
package com.github.mikephil.charting.components;

public class Legend {

	private boolean mEnabled = true;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}
}
