package com.ctrip.pms.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that is scrolled only by code (it follows another scroller), not by the user's drags.
 */
public class AdvanceScrollView extends ScrollView {

	public AdvanceScrollView(Context context) {
		super(context);
	}

	public AdvanceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
