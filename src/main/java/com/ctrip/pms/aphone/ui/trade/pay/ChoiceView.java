/*
 * Wraps one row of the pay-method layout as a single Checkable view. It inflates the layout into
 * itself and keeps the icon, name and radio button. Every check-state call is forwarded to that
 * radio button, so the row and the button never disagree.
 */
package com.ctrip.pms.aphone.ui.trade.pay;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;

public class ChoiceView extends RelativeLayout implements Checkable {

	private RelativeLayout vPayMehtodLayout;
	private ImageView vPayMethodIcon;
	private TextView vPayMethodName;
	private RadioButton vPayMethodCb;

	public ChoiceView(Context context) {
		super(context);

		// Inflating with this as the root attaches the layout's views as children, so the lookups
		// below find them inside this row.
		View.inflate(context, R.layout.commodity_pay_method_fragment, this);
		vPayMehtodLayout = (RelativeLayout) findViewById(R.id.vPayMehtodLayout);
		vPayMethodIcon = (ImageView) findViewById(R.id.vPayMethodIcon);
		vPayMethodName = (TextView) findViewById(R.id.vPayMethodName);
		vPayMethodCb = (RadioButton) findViewById(R.id.vPayMethodCb);
	}

	public void setPayMethodName(String payName) {
		vPayMethodName.setText(payName);
	}

	public void setPayMethodIcon(int resId) {
		vPayMethodIcon.setImageResource(resId);
	}

	/**
	 * Storing no flag of its own keeps the radio button as the only holder of the check state.
	 */
	@Override
	public void setChecked(boolean checked) {
		vPayMethodCb.setChecked(checked);
	}

	@Override
	public boolean isChecked() {
		return vPayMethodCb.isChecked();
	}

	@Override
	public void toggle() {
		vPayMethodCb.toggle();

	}

}
