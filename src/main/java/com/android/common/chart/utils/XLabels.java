package com.android.common.chart.utils;

/**
 * Where and how the chart draws the labels of the x axis.
 */
public class XLabels {

    public enum XLabelPosition {
        TOP, BOTTOM, BOTH_SIDED
    }

    private XLabelPosition mPosition = XLabelPosition.TOP;
    private boolean mAdjustXLabels = true;

    public void setPosition(XLabelPosition pos) {
        mPosition = pos;
    }

    public XLabelPosition getPosition() {
        return mPosition;
    }

    /** If true, labels are skipped where they would overlap. */
    public void setAdjustXLabels(boolean enabled) {
        mAdjustXLabels = enabled;
    }

    public boolean isAdjustXLabelsEnabled() {
        return mAdjustXLabels;
    }
}
