/*
 * A labelled input row: inflates a title and a ClearEditText into this LinearLayout, takes the
 * title from index 0 of the GeneralOrderView styleable, and exposes the input's text and view.
 * Only the two-argument XML constructor inflates the layout, so the accessors need a view built
 * that way.
 */
package com.ctrip.pms.aphone.ui.order;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.views.ClearEditText;

public class GeneralOrderInputView extends LinearLayout {
	private TextView mTitle;
	private ClearEditText mInputEt;

	public GeneralOrderInputView(Context context) {
		super(context);

	}

	public GeneralOrderInputView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();

		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.GeneralOrderView);
		// Index 0 is the title slot, also read by GeneralOrderSelectView, while
		// GeneralOrderDelView reads index 2.
		String text = typeArray.getString(0);
		mTitle.setText(text);

		typeArray.recycle();

	}

	public GeneralOrderInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.general_order_input_view_layout, this);
		mTitle = (TextView) findViewById(R.id.title);
		mInputEt = (ClearEditText) findViewById(R.id.input);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}

	public void setText(String text) {
		mInputEt.setText(text);
	}

	public String getText() {
		// Returns the text exactly as typed, without trimming.
		return mInputEt.getText().toString();
	}

	/**
	 * Returns the field itself so callers can attach listeners or change its input settings
	 * directly.
	 */
	public EditText getInputEt() {
		return mInputEt;
	}

}
