// Stand-in for MPAndroidChart v3 (v3.0.0-beta1 API): com.github.mikephil.charting.charts.LineChart.
// A plain View that keeps the data it is given and draws each data set's line, with the x axis and its labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {

	private LineData mData;
	private String mDescription = "";
	private String mNoDataText = "No chart data available.";
	private String mNoDataTextDescription;
	private boolean mTouchEnabled = true;
	private XAxis mXAxis = new XAxis();
	private YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
	private YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
	private Legend mLegend = new Legend();
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stored but never drawn here, whereas MPAndroidChart draws the description text on the chart.
	 */
	public void setDescription(String desc) {
		mDescription = desc == null ? "" : desc;
	}

	public void setNoDataTextDescription(String text) {
		mNoDataTextDescription = text;
	}

	public void setNoDataText(String text) {
		mNoDataText = text;
	}

	/**
	 * Only stored: this stub handles no touch at all, unlike MPAndroidChart, where this turns
	 * touch gestures on or off.
	 */
	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	/**
	 * Does nothing here, like the drag, scale, grid-background, drag-highlight and pinch-zoom
	 * setters after it; in MPAndroidChart each of these changes how the chart behaves or looks.
	 */
	public void setDragDecelerationFrictionCoef(float newValue) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setDrawGridBackground(boolean enabled) {
	}

	public void setHighlightPerDragEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void setLogEnabled(boolean enabled) {
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void setData(LineData data) {
		mData = data;
		invalidate();
	}

	public LineData getData() {
		return mData;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		if (mData == null || mData.getEntryCount() == 0) {
			if (mNoDataText != null && mNoDataText.length() > 0) {
				mTextPaint.setColor(0xFF000000);
				mTextPaint.setTextSize(12 * density);
				mTextPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
			}
			return;
		}
		float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
		for (ILineDataSet set : mData.getDataSets()) {
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				xMin = Math.min(xMin, e.getX());
				xMax = Math.max(xMax, e.getX());
				yMin = Math.min(yMin, e.getY());
				yMax = Math.max(yMax, e.getY());
			}
		}
		float yRange = yMax - yMin == 0 ? 1 : yMax - yMin;
		yMax += yRange * mAxisLeft.getSpaceTop() / 100f;
		yMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : yMin - yRange * mAxisLeft.getSpaceBottom() / 100f;
		float xRange = xMax - xMin == 0 ? 1 : xMax - xMin;
		yRange = yMax - yMin == 0 ? 1 : yMax - yMin;

		float textSize = mXAxis.getTextSize() * density;
		float left = getPaddingLeft() + 8 * density;
		float right = getWidth() - getPaddingRight() - 8 * density;
		float top = getPaddingTop() + 8 * density;
		float bottom = getHeight() - getPaddingBottom() - (mXAxis.isEnabled() ? textSize * 2 : 8 * density);
		float w = right - left;
		float h = bottom - top;

		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(1.5f * density);
		for (ILineDataSet set : mData.getDataSets()) {
			Path path = new Path();
			float prevX = 0, prevY = 0;
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				float px = left + (e.getX() - xMin) / xRange * w;
				float py = bottom - (e.getY() - yMin) / yRange * h;
				if (i == 0) {
					path.moveTo(px, py);
				} else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
					float midX = (prevX + px) / 2f;
					path.cubicTo(midX, prevY, midX, py, px, py);
				} else {
					path.lineTo(px, py);
				}
				prevX = px;
				prevY = py;
			}
			mLinePaint.setColor(set.getColor());
			canvas.drawPath(path, mLinePaint);
			if (set.isDrawCirclesEnabled()) {
				mLinePaint.setStyle(Paint.Style.FILL);
				for (int i = 0; i < set.getEntryCount(); i++) {
					Entry e = set.getEntryForIndex(i);
					mLinePaint.setColor(set.getCircleColor(i));
					canvas.drawCircle(left + (e.getX() - xMin) / xRange * w, bottom - (e.getY() - yMin) / yRange * h, 3 * density, mLinePaint);
				}
				mLinePaint.setStyle(Paint.Style.STROKE);
			}
		}

		if (mXAxis.isEnabled()) {
			mTextPaint.setColor(mXAxis.getTextColor());
			if (mXAxis.isDrawAxisLineEnabled()) {
				mTextPaint.setStrokeWidth(density);
				canvas.drawLine(left, bottom, right, bottom, mTextPaint);
			}
			if (mXAxis.getValueFormatter() != null) {
				mTextPaint.setTextSize(textSize);
				mTextPaint.setTextAlign(Paint.Align.CENTER);
				int count = Math.max(2, mXAxis.getLabelCount());
				for (int i = 0; i < count; i++) {
					float value = xMin + xRange * i / (count - 1);
					String label = mXAxis.getValueFormatter().getFormattedValue(value, mXAxis);
					if (label != null && label.length() > 0) {
						canvas.drawText(label, left + (value - xMin) / xRange * w, bottom + textSize * 1.5f, mTextPaint);
					}
				}
			}
		}
	}
}
