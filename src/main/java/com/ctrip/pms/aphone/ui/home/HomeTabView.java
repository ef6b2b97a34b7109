package com.ctrip.pms.aphone.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A tab of the home screen: an icon with its text. Enabling the tab enables its icon and text too.
 */
public class HomeTabView extends LinearLayout {

	public HomeTabView(Context context) {
		super(context);
	}

	public HomeTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setEnabled(enabled);
		}
	}
}
