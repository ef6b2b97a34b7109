// Stand-in for MPAndroidChart v3 (v3.0.0-beta1 API): com.github.mikephil.charting.data.LineData.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineData {

	private List<ILineDataSet> mDataSets;

	public LineData(List<ILineDataSet> dataSets) {
		mDataSets = dataSets == null ? new ArrayList<ILineDataSet>() : dataSets;
	}

	public List<ILineDataSet> getDataSets() {
		return mDataSets;
	}

	public int getEntryCount() {
		int count = 0;
		for (ILineDataSet set : mDataSets) {
			count += set.getEntryCount();
		}
		return count;
	}
}
