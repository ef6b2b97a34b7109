/*
 * Autocomplete input whose clear icon is run by a ClearIcon helper, which gets every touch and is
 * this view's real focus listener.
 */
package com.ctrip.pms.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * 右侧带清除图标的自动完成输入框
 */
public class CleanableAutoCompleteTextView extends AutoCompleteTextView {

	private ClearIcon mClearIcon;

	public CleanableAutoCompleteTextView(Context context) {
		this(context, null);
	}

	public CleanableAutoCompleteTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
	}

	public CleanableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mClearIcon = new ClearIcon(this);
		// super is called so the helper is installed on the view itself; the override below would
		// only store it as the chained listener.
		super.setOnFocusChangeListener(mClearIcon);
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		// Outside listeners are chained behind the helper instead of replacing it, so the icon
		// keeps following focus changes.
		mClearIcon.mOnFocusChangeListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mClearIcon.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
