/*
 * A LinearLayout row that inflates a delete label and, when built from XML, sets its text from
 * index 2 of the GeneralOrderView styleable. Only the two-argument constructor inflates the layout
 * and assigns mDelTv, so setDelText needs a view created that way.
 */
package com.ctrip.pms.aphone.ui.order;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;

public class GeneralOrderDelView extends LinearLayout {
	private TextView mDelTv;

	public GeneralOrderDelView(Context context) {
		super(context);

	}

	public GeneralOrderDelView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();

		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.GeneralOrderView);
		// Index 2 of the GeneralOrderView array. getString returns null when the attribute is
		// absent, which leaves the label empty.
		String text = typeArray.getString(2);
		mDelTv.setText(text);

		// The TypedArray is recycled once its value has been read, as the platform requires.
		typeArray.recycle();

	}

	public GeneralOrderDelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.general_order_del_view_layout, this);
		mDelTv = (TextView) findViewById(R.id.delete_tv);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}

	public void setDelText(String delString) {
		mDelTv.setText(delString);
	}
}
