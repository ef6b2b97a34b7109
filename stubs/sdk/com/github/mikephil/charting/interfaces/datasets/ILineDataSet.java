// Stand-in for MPAndroidChart v3 (v3.0.0-beta1 API): com.github.mikephil.charting.interfaces.datasets.ILineDataSet.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.components.YAxis;

/**
 * Declares far fewer methods than MPAndroidChart's real ILineDataSet.
 */
public interface ILineDataSet {

	int getEntryCount();

	Entry getEntryForIndex(int index);

	int getColor();

	LineDataSet.Mode getMode();

	YAxis.AxisDependency getAxisDependency();

	boolean isDrawCirclesEnabled();

	int getCircleColor(int index);
}
