package com.ctrip.pms.aphone.ui.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of dots showing which page is selected.
 */
public class SwitchPoint extends LinearLayout {

	public SwitchPoint(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public SwitchPoint(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Replaces the dots with count dots of the given drawable (a selector on the selected state), each wDp x hDp.
	 */
	public void addSwitchBtn(int count, int drawableRes, int wDp, int hDp) {
		removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < count; i++) {
			ImageView point = new ImageView(getContext());
			point.setImageResource(drawableRes);
			point.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (wDp * density + 0.5f),
					(int) (hDp * density + 0.5f));
			params.leftMargin = params.rightMargin = (int) (wDp * density / 2 + 0.5f);
			addView(point, params);
		}
	}

	public void setSelectedSwitchBtn(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
	}
}
