/*
 * A labelled selection row: the title comes from index 0 of the GeneralOrderView styleable, and a
 * second TextView shows the chosen value. There is no click handling here; callers reach the value
 * view through getContentView to attach it. Only the two-argument XML constructor inflates the
 * layout.
 */
package com.ctrip.pms.aphone.ui.order;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;

public class GeneralOrderSelectView extends LinearLayout {
	private TextView mTitle;
	private TextView mSelect;

	public GeneralOrderSelectView(Context context) {
		super(context);

	}

	public GeneralOrderSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();

		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.GeneralOrderView);
		String text = typeArray.getString(0);
		mTitle.setText(text);

		typeArray.recycle();

	}

	public GeneralOrderSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.general_order_select_view_layout, this);
		mTitle = (TextView) findViewById(R.id.title);
		mSelect = (TextView) findViewById(R.id.select);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}

	public void setText(String text) {
		// setText and getText act on the value view, not on the title.
		mSelect.setText(text);
	}

	public String getText() {
		return mSelect.getText().toString();
	}

	public TextView getContentView() {
		return mSelect;
	}
}
