/*
 * Holds one line's entries, its legend label and its style in dp, with line width 1 and dot size 4
 * by default. LineChart scales these by density. A null entry list becomes an empty one, and the
 * getter returns the held list itself.
 */
package com.android.common.chart.data;

import java.util.ArrayList;

/**
 * The entries of one line, with its label and style.
 */
public class LineDataSet {

    private ArrayList<Entry> mYVals;
    private String mLabel;
    private float mLineWidth = 1f;
    private float mCircleSize = 4f;

    public LineDataSet(ArrayList<Entry> yVals, String label) {
        mYVals = yVals == null ? new ArrayList<Entry>() : yVals;
        mLabel = label;
    }

    public ArrayList<Entry> getYVals() {
        return mYVals;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setCircleSize(float size) {
        mCircleSize = size;
    }

    public float getCircleSize() {
        return mCircleSize;
    }
}
