/*
 * Helper that owns the right-hand compound drawable of an EditText. It listens to text changes
 * and, once installed as the focus listener, shows the icon only while the field is focused and
 * not empty. A touch released over the icon clears the text. Hosts must install it through the
 * view's own setOnFocusChangeListener and forward their touch events.
 */
package com.ctrip.pms.common.views;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 输入框右侧的清除图标: 有焦点且有内容时显示, 点击清空内容
 */
class ClearIcon implements View.OnFocusChangeListener, TextWatcher {

	private final EditText mEditText;
	private final Drawable mClearDrawable;
	private boolean hasFocus;
	View.OnFocusChangeListener mOnFocusChangeListener;

	ClearIcon(EditText editText) {
		mEditText = editText;
		// A right drawable from the layout is used if set, otherwise the platform clear icon.
		// Bounds are set because setCompoundDrawables draws a drawable at its bounds and does not
		// size it.
		Drawable drawable = editText.getCompoundDrawables()[2];
		if (drawable == null) {
			drawable = editText.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mClearDrawable = drawable;
		setVisible(false);
		editText.addTextChangedListener(this);
	}

	void onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mEditText.getCompoundDrawables()[2] != null) {
			// The hit area is the horizontal band between the end of the text area and the right
			// padding, i.e. over the drawable; the y position is not checked.
			boolean touchable = event.getX() > (mEditText.getWidth() - mEditText.getTotalPaddingRight())
					&& event.getX() < (mEditText.getWidth() - mEditText.getPaddingRight());
			if (touchable) {
				mEditText.setText("");
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		setVisible(hasFocus && mEditText.getText().length() > 0);
		if (mOnFocusChangeListener != null) {
			mOnFocusChangeListener.onFocusChange(v, hasFocus);
		}
	}

	private void setVisible(boolean visible) {
		Drawable[] drawables = mEditText.getCompoundDrawables();
		mEditText.setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		// Text changes while unfocused leave the icon as it is; onFocusChange sets it again when
		// focus returns.
		if (hasFocus) {
			setVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
