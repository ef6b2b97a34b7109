/*
 * EditText that hands its clear icon to a ClearIcon helper, forwarding touches and focus changes
 * to it.
 */
package com.ctrip.pms.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 右侧带清除图标的输入框
 */
public class ClearEditText extends EditText {

	private ClearIcon mClearIcon;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mClearIcon = new ClearIcon(this);
		// Installs the helper as the view's real focus listener; calling the override here would
		// only store it as the chained listener.
		super.setOnFocusChangeListener(mClearIcon);
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		mClearIcon.mOnFocusChangeListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The helper sees every touch first, and normal editing handling still runs afterwards.
		mClearIcon.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
