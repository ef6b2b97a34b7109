/*
 * Draws one data set as a line on a View. prepareContent sizes the plot rectangle from the view
 * size, padding, text height and x-label position, and finds the y range. getX and getY then map
 * an entry's x index and value into that rectangle. onDraw repeats this on every draw, then paints
 * the x labels (thinned so they do not overlap), the segments, a dot and formatted value per
 * entry, and the legend and description along the bottom. On release, a touch picks the entry
 * whose x is closest to the finger and reports it to the listener. Setters only store state, and
 * only setData invalidates.
 */
package com.android.common.chart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.common.chart.data.Entry;
import com.android.common.chart.data.LineData;
import com.android.common.chart.data.LineDataSet;
import com.android.common.chart.interfaces.OnChartValueSelectedListener;
import com.android.common.chart.utils.XLabels;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * A chart of one line: the points of the data set joined by a line, each with its value, and the x labels.
 */
public class LineChart extends View {

    private static final int COLOR_LINE = 0xff099fde;
    private static final int COLOR_TEXT = 0xff666666;

    private LineData mData;
    private XLabels mXLabels = new XLabels();
    private OnChartValueSelectedListener mSelectionListener;
    private String mNoDataText = "No chart data available.";
    private String mDescription = "";
    private boolean mTouchEnabled = true;
    private boolean mDrawLegend = true;
    private boolean mDragScaleEnabled = true;
    private boolean mSeparateThousands = true;
    private int mValueDigits = -1;

    private float mDensity;
    private Paint mLinePaint;
    private Paint mTextPaint;

    /**
     * Plot rectangle in pixels, written only by prepareContent. getX and getY read it, so it must
     * be refreshed before any mapping; onDraw and onTouchEvent both do this.
     */
    private float mContentLeft, mContentTop, mContentRight, mContentBottom;
    private float mYMin, mYMax;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mDensity = getResources().getDisplayMetrics().density;
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(COLOR_LINE);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(COLOR_TEXT);
        mTextPaint.setTextSize(10 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** Sets the number of digits after the point of the drawn values, -1 for automatic. */
    public void setValueDigits(int digits) {
        mValueDigits = digits;
    }

    public void setDrawLegend(boolean enabled) {
        mDrawLegend = enabled;
    }

    public XLabels getXLabels() {
        return mXLabels;
    }

    /** This chart neither drags nor scales; the flag is kept for callers. */
    public void setDragScaleEnabled(boolean enabled) {
        mDragScaleEnabled = enabled;
    }

    public void setSeparateThousands(boolean enabled) {
        mSeparateThousands = enabled;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public void setDescription(String desc) {
        mDescription = desc;
    }

    private ArrayList<Entry> getEntries() {
        if (mData == null || mData.getDataSetByIndex(0) == null) {
            return new ArrayList<Entry>();
        }
        return mData.getDataSetByIndex(0).getYVals();
    }

    private void prepareContent() {
        ArrayList<Entry> entries = getEntries();
        float textHeight = mTextPaint.getTextSize();
        float padding = 10 * mDensity;
        XLabels.XLabelPosition pos = mXLabels.getPosition();
        mContentLeft = getPaddingLeft() + padding * 2;
        mContentRight = getWidth() - getPaddingRight() - padding * 2;
        // Above the plot, two text heights are kept free for the value drawn over each point, plus
        // a row for the x labels unless they go only at the bottom. BOTH_SIDED reserves a row on
        // each side.
        mContentTop = getPaddingTop() + padding + textHeight * 2
                + (pos != XLabels.XLabelPosition.BOTTOM ? textHeight + padding : 0);
        mContentBottom = getHeight() - getPaddingBottom() - padding
                - (pos != XLabels.XLabelPosition.TOP ? textHeight + padding : 0);
        // Starting both bounds at zero keeps zero inside the range: values 3 and 7 give 0 to 7,
        // and values -2 and 5 give -2 to 5.
        mYMin = 0;
        mYMax = 0;
        for (int i = 0; i < entries.size(); i++) {
            mYMin = Math.min(mYMin, entries.get(i).getVal());
            mYMax = Math.max(mYMax, entries.get(i).getVal());
        }
        // Because zero is always inside the range, this holds only when every value is zero.
        // Widening the range to 0..1 keeps getY from dividing by zero, and such points sit on the
        // bottom edge.
        if (mYMax == mYMin) {
            mYMax = mYMin + 1;
        }
    }

    /**
     * Number of x slots: the larger of the label count and the highest entry index plus one. For
     * example, 3 labels and an entry at index 5 give 6. mData must be non-null, which holds
     * whenever there are entries.
     */
    private int getXCount() {
        int count = mData.getXVals().size();
        ArrayList<Entry> entries = getEntries();
        for (int i = 0; i < entries.size(); i++) {
            count = Math.max(count, entries.get(i).getXIndex() + 1);
        }
        return count;
    }

    private float getX(int xIndex) {
        int count = getXCount();
        // With one slot or none there is no spacing to divide by, so the point is centred.
        if (count <= 1) {
            return (mContentLeft + mContentRight) / 2;
        }
        // Slots are spread edge to edge: with left 20, right 220 and 5 slots, index 2 maps to 20 +
        // 2 * 200 / 4 = 120.
        return mContentLeft + xIndex * (mContentRight - mContentLeft) / (count - 1);
    }

    private float getY(float val) {
        // Linear map placing mYMin on mContentBottom and mYMax on mContentTop. With range 0..8 and
        // a plot from 100 down to 20, value 2 gives 100 - 0.25 * 80 = 80.
        return mContentBottom - (val - mYMin) / (mYMax - mYMin) * (mContentBottom - mContentTop);
    }

    private String formatValue(float val) {
        // A new format per call picks up the current grouping and digit settings. With a negative
        // digit count, the default locale pattern's own fraction limits apply.
        DecimalFormat format = new DecimalFormat();
        format.setGroupingUsed(mSeparateThousands);
        // With 2 digits, 1234.5 prints as 1,234.50 in an English locale with grouping on, and as
        // 1234.50 with grouping off.
        if (mValueDigits >= 0) {
            format.setMinimumFractionDigits(mValueDigits);
            format.setMaximumFractionDigits(mValueDigits);
        }
        return format.format(val);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ArrayList<Entry> entries = getEntries();
        // Without entries nothing else is drawn and prepareContent is skipped. The text lands
        // centred because the paint is centre-aligned.
        if (entries.isEmpty()) {
            if (!TextUtils.isEmpty(mNoDataText)) {
                canvas.drawText(mNoDataText, getWidth() / 2, getHeight() / 2, mTextPaint);
            }
            return;
        }
        prepareContent();
        // Non-null here, because getEntries returned a non-empty list from it.
        LineDataSet set = mData.getDataSetByIndex(0);
        float textHeight = mTextPaint.getTextSize();

        // x labels
        ArrayList<String> xVals = mData.getXVals();
        int step = 1;
        // Label thinning: step grows until step slots span at least 1.2 times the widest label.
        // With 30 px per slot and a 70 px label, 84 px is needed, so step becomes 3.
        if (mXLabels.isAdjustXLabelsEnabled() && xVals.size() > 1) {
            float maxWidth = 0;
            for (int i = 0; i < xVals.size(); i++) {
                maxWidth = Math.max(maxWidth, mTextPaint.measureText(xVals.get(i)));
            }
            float space = getX(1) - getX(0);
            // The space > 0 test stops an endless loop when the plot has zero or negative width,
            // as in a view too narrow for its padding.
            while (space > 0 && space * step < maxWidth * 1.2f) {
                step++;
            }
        }
        XLabels.XLabelPosition pos = mXLabels.getPosition();
        for (int i = 0; i < xVals.size(); i += step) {
            if (pos != XLabels.XLabelPosition.TOP) {
                canvas.drawText(xVals.get(i), getX(i), mContentBottom + 10 * mDensity + textHeight, mTextPaint);
            }
            if (pos != XLabels.XLabelPosition.BOTTOM) {
                // Top labels sit above the two text heights reserved for point values, plus one
                // padding.
                canvas.drawText(xVals.get(i), getX(i), mContentTop - 10 * mDensity - textHeight * 2, mTextPaint);
            }
        }

        // line, points and values
        mLinePaint.setStrokeWidth(set.getLineWidth() * mDensity);
        // Segments join entries in list order, not sorted by x index, so the line follows the list
        // as given.
        for (int i = 1; i < entries.size(); i++) {
            Entry from = entries.get(i - 1);
            Entry to = entries.get(i);
            canvas.drawLine(getX(from.getXIndex()), getY(from.getVal()), getX(to.getXIndex()), getY(to.getVal()),
                    mLinePaint);
        }
        // Line width and dot radius are in dp and scaled by density. Each value's text sits 4 dp
        // above its dot.
        float radius = set.getCircleSize() * mDensity;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float x = getX(e.getXIndex());
            float y = getY(e.getVal());
            canvas.drawCircle(x, y, radius, mLinePaint);
            canvas.drawText(formatValue(e.getVal()), x, y - radius - 4 * mDensity, mTextPaint);
        }

        if (mDrawLegend && !TextUtils.isEmpty(set.getLabel())) {
            // The text paint is shared, so alignment is switched for these bottom-corner texts and
            // then restored to the CENTER alignment that labels and values rely on.
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.getLabel(), mContentLeft, getHeight() - getPaddingBottom() - 2 * mDensity, mTextPaint);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }
        if (!TextUtils.isEmpty(mDescription)) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, mContentRight, getHeight() - getPaddingBottom() - 2 * mDensity, mTextPaint);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && mSelectionListener != null) {
            ArrayList<Entry> entries = getEntries();
            if (entries.isEmpty()) {
                mSelectionListener.onNothingSelected();
            } else {
                // Bounds are recomputed here because getX reads the rectangle, which is otherwise
                // set only in onDraw.
                prepareContent();
                Entry nearest = entries.get(0);
                // Nearest is judged by horizontal distance only. On a tie the earlier entry wins
                // because the comparison is strict.
                for (int i = 1; i < entries.size(); i++) {
                    if (Math.abs(getX(entries.get(i).getXIndex()) - event.getX())
                            < Math.abs(getX(nearest.getXIndex()) - event.getX())) {
                        nearest = entries.get(i);
                    }
                }
                mSelectionListener.onValueSelected(nearest, 0);
            }
        }
        return true;
    }
}
