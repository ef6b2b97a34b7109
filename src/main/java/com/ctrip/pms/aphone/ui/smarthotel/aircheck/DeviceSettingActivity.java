/*
 * An activity that runs only the base class setup and sets no layout of its own.
 */
package com.ctrip.pms.aphone.ui.smarthotel.aircheck;

import android.os.Bundle;

import com.ctrip.pms.aphone.ui.BaseActivity;

public class DeviceSettingActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
