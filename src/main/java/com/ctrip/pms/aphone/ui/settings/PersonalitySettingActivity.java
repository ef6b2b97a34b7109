/*
 * A settings menu screen with three rows, for room display, push notifications and auto-upgrade
 * over Wi-Fi. Tapping a row opens the matching settings activity. The activity itself serves as
 * the click listener for all three rows, and onClick dispatches on the view id.
 */
package com.ctrip.pms.aphone.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;

public class PersonalitySettingActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout vRoomStateLayout;
	private RelativeLayout vAcceptPushLayout;
	private RelativeLayout vWifiUpdateLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_personality_setting_activity);

		initViews();
	}

	/**
	 * Must run after setContentView, because it looks the rows up in that layout and registers
	 * this activity as their click listener.
	 */
	private void initViews() {
		vRoomStateLayout = (RelativeLayout) findViewById(R.id.vRoomStateLayout);
		vAcceptPushLayout = (RelativeLayout) findViewById(R.id.vAcceptPushLayout);
		vWifiUpdateLayout = (RelativeLayout) findViewById(R.id.vWifiUpdateLayout);

		vRoomStateLayout.setOnClickListener(this);
		vAcceptPushLayout.setOnClickListener(this);
		vWifiUpdateLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Any id other than the three rows is ignored, so adding a row needs both a listener in
		// initViews and a case here.
		switch (v.getId()) {
		case R.id.vRoomStateLayout:
			startActivity(new Intent(this, RoomTypeSettingActivity.class));
			break;
		case R.id.vAcceptPushLayout:
			startActivity(new Intent(this, PushSettingActivity.class));
			break;
		case R.id.vWifiUpdateLayout:
			startActivity(new Intent(this, AutoUpgradeSettingActivity.class));
			break;
		default:
			break;
		}
	}

}
