/*
 * Shows the commodity agreement screen from a static layout and does nothing else.
 */
package com.ctrip.pms.aphone.ui.trade;

import android.os.Bundle;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;

public class CommodityAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity_agreement_activity);
	}
}
