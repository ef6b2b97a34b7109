/*
 * A stepper made of minus and plus buttons around a TextView holding an integer. The number is
 * kept only as that view's text, and getValue parses it on each call. After each change the
 * buttons are enabled according to the min and max bounds. Taps notify OnValueChangeListener with
 * the new value and the difference from the old one, while setValue with bounds updates without
 * notifying.
 */
package com.ctrip.pms.aphone.ui.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.utils.ParseUtil;

public class NumberPicker extends LinearLayout implements OnClickListener {

	public interface OnValueChangeListener {
		public void onValueChanged(NumberPicker numberPicker, int value, int changeValue);
	}

	private OnValueChangeListener listener;
	private View subButton;
	private View plusButton;
	/**
	 * Bounds default to 1 through 999 until setValue supplies others.
	 */
	private int minValue = 1;
	private int maxValue = 999;
	private int initValue;
	private TextView numberTextView;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.room_number_picker, this);
		subButton = findViewById(R.id.room_number_sub);
		subButton.setOnClickListener(this);
		plusButton = findViewById(R.id.room_number_plus);
		plusButton.setOnClickListener(this);
		numberTextView = (TextView) findViewById(R.id.room_number);
	}

	/**
	 * The bounds are stored before the text is set, so the button check that follows uses the new
	 * range. The value itself is not clamped: setValue(0, 1, 5) shows 0 with minus disabled.
	 */
	public void setValue(int value, int min, int max) {
		this.initValue = value;
		this.minValue = min;
		this.maxValue = max;
		setValue(value, false);
		updateButton();
	}

	public void setMinValue(int min) {
		this.minValue = min;
		updateButton();
	}

	private void setValue(int value, boolean notify) {
		int changeValue = 0;
		// The change is measured against the displayed text, so going from 3 to 4 reports 1; while
		// the text is empty, the change stays 0.
		if (numberTextView.getText() != null && !"".equals(numberTextView.getText())) {
			int beforeValue = Integer.valueOf(numberTextView.getText().toString());
			changeValue = value - beforeValue;
		}
		numberTextView.setText("" + value);
		updateButton();
		if (notify && listener != null) {
			listener.onValueChanged(this, value, changeValue);
		}
	}

	private boolean canSub() {
		// Strict comparisons: at exactly minValue minus is disabled, and at exactly maxValue plus
		// is disabled.
		return getValue() > minValue;
	}

	private boolean canPlus() {
		return getValue() < maxValue;
	}

	private void updateButton() {
		subButton.setEnabled(canSub());
		plusButton.setEnabled(canPlus());
	}

	public int getValue() {
		return ParseUtil.parseInt(numberTextView.getText().toString());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.room_number_sub) {
			sub();
		} else if (v.getId() == R.id.room_number_plus) {
			plus();
		}
	}

	private void sub() {
		int value = getValue();
		// sub checks the minimum itself, while plus relies on the plus button being disabled at
		// maxValue by updateButton.
		if (value > minValue) {
			value--;
			setValue(value, true);
		}
	}

	private void plus() {
		int value = getValue();
		value++;
		setValue(value, true);
	}

	public void setOnValueChangeListener(OnValueChangeListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		subButton.setEnabled(canSub() && enabled );
		plusButton.setEnabled(canPlus() && enabled);
	}
}
