// Stand-in for MPAndroidChart v3 (v3.0.0-beta1 API): com.github.mikephil.charting.data.Entry.
package com.github.mikephil.charting.data;

public class Entry {

	private float x;
	private float y;

	public Entry(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
