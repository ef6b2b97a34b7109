package com.ctrip.pms.aphone.ui.room.r2d;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * The pull-to-refresh frame of the room state screen; horizontal drags pass through to the room state grid.
 */
public class AdvancePtrFrameLayout extends PtrFrameLayout {

	public AdvancePtrFrameLayout(Context context) {
		super(context);
		disableWhenHorizontalMove(true);
	}

	public AdvancePtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		disableWhenHorizontalMove(true);
	}

	public AdvancePtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		disableWhenHorizontalMove(true);
	}
}
