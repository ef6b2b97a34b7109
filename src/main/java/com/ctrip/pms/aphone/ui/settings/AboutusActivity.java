/*
 * Shows an about screen with the app version and a customer service phone line, and records a page
 * view. A fixed default number is shown first. When cached hotel base info is present, that number
 * is replaced by the hotel's customer service phone, with the contact's real name appended in
 * parentheses if it is not empty.
 */
package com.ctrip.pms.aphone.ui.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.preference.PmsBaseInfo;
import com.ctrip.pms.common.utils.PackageUtils;
import com.ctrip.ubt.mobile.UBTMobileAgent;

public class AboutusActivity extends BaseActivity implements View.OnClickListener {
	private TextView versionTextview;
	private TextView phoneTextView;
	
    @Override
    protected boolean needLogin() {
        return false;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus_activity);
		versionTextview = (TextView)findViewById(R.id.version);
		phoneTextView = (TextView)findViewById(R.id.about_phone);
		versionTextview.setText(getString(R.string.about_version, PackageUtils.getVersionName(this)));
		phoneTextView.setText(getString(R.string.service_tel, "000-00000000-00000"));
		if(PmsBaseInfo.hotelBaseInfo!=null) {
			// With phone P and real name N the line becomes "P(N)". With an empty or null name it
			// becomes just "P".
			if(!TextUtils.isEmpty(PmsBaseInfo.hotelBaseInfo.CustomerServiceInfo.RealName)) {
				phoneTextView.setText(getString(R.string.service_tel, PmsBaseInfo.hotelBaseInfo.CustomerServiceInfo.Phone+"("+PmsBaseInfo.hotelBaseInfo.CustomerServiceInfo.RealName+")"));
			} else {
				phoneTextView.setText(getString(R.string.service_tel, PmsBaseInfo.hotelBaseInfo.CustomerServiceInfo.Phone));
			}
		}
        UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_settings_about));
	}

	@Override
	public void onClick(View v) {
	}
}
