/*
 * Binds a toggle to the stored auto-update preference and records a page view. The toggle starts
 * from the saved value. Each later change writes the new value back and sends a matching open or
 * close event to the Baidu statistics service.
 */
package com.ctrip.pms.aphone.ui.settings;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.preference.AppPreference;
import com.ctrip.ubt.mobile.UBTMobileAgent;

/**
 * 自动升级设置页面
 *
 */
public class AutoUpgradeSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_autoupgrade_activity);
        UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_settings_auto_upgrade));
		final ToggleButton btn = (ToggleButton)findViewById(R.id.vAutoUpgradeToggleBtn);
		final boolean isAutoUpgradeOpen = AppPreference.isOpenAutoUpdateApkFn(mContext);
		// The checked state is set before the listener is attached on the next lines, so restoring
		// the saved value neither rewrites the preference nor sends a statistics event.
		if(isAutoUpgradeOpen){
			btn.setChecked(true);
		}else{
			btn.setChecked(false);
		}
		btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The preference is written before the event is sent, so the setting is stored
				// whichever branch runs.
				AppPreference.setAutoUpdateApkFn(mContext,isChecked);
				if(isChecked) {
					StatService.onEvent(mContext, getString(R.string.Event_Settings_Auto_Upgrade_Open_Key), getString(R.string.Event_Settings_Auto_Upgrade_Open_Value));
				}else{
					StatService.onEvent(mContext, getString(R.string.Event_Settings_Auto_Upgrade_Close_Key), getString(R.string.Event_Settings_Auto_Upgrade_Close_Value));
				}
			}
		});
	}

}
