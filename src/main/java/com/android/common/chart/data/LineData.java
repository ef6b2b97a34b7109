package com.android.common.chart.data;

import java.util.ArrayList;

/**
 * The x labels of a line chart and its data set.
 */
public class LineData {

    private ArrayList<String> mXVals;
    private LineDataSet mDataSet;

    public LineData(ArrayList<String> xVals, LineDataSet dataSet) {
        mXVals = xVals == null ? new ArrayList<String>() : xVals;
        mDataSet = dataSet;
    }

    public ArrayList<String> getXVals() {
        return mXVals;
    }

    public LineDataSet getDataSetByIndex(int index) {
        return index == 0 ? mDataSet : null;
    }
}
