/*
 * Reads a sensor ID from a text field and, once it is non-empty, opens NewDevSetActivity in
 * new-device mode with that ID, then closes itself.
 */
package com.ctrip.pms.aphone.ui.smarthotel.aircheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.views.AdvanceToast;

public class DeviceScanActivity extends BaseActivity
{
	private EditText vSensorIdEt;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aircheck_scan_activity);
		vSensorIdEt = (EditText) findViewById(R.id.vSensorIdEt);
		findViewById(R.id.vNextBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Surrounding whitespace is trimmed first, so a field holding only spaces counts
				// as empty and shows the prompt toast instead of navigating.
				String sensorId = vSensorIdEt.getText().toString().trim();
				if (sensorId.isEmpty()) {
					AdvanceToast.show(mContext, "请输入设备编号");
					return;
				}
				Intent intent = new Intent(mContext, NewDevSetActivity.class);
				intent.putExtra(NewDevSetActivity.INTENT_DEVID, sensorId);
				intent.putExtra(NewDevSetActivity.INTENT_PAGE_TYPE, NewDevSetActivity.PAGE_TYPE_SET_NEWDEV);
				startActivity(intent);
				// Closing here keeps this screen off the back stack, so leaving the naming screen
				// does not return to the ID input.
				finish();
			}
		});
	}
}
