package com.android.common.chart.interfaces;

import com.android.common.chart.data.Entry;

/**
 * Listener for the value a touch on the chart selects.
 */
public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, int dataSetIndex);

    void onNothingSelected();
}
