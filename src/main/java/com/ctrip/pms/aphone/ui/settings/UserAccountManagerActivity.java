/*
 * Shows the account name and bound phone and routes to the screens that edit them. Initial values
 * come from intent extras and are shown by refreshViews. On each resume the views are refreshed
 * and the device options are reloaded, and a server number overrides the extra. Tapping the phone
 * row opens binding when no number is known, and the update screen with that number otherwise.
 */
package com.ctrip.pms.aphone.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetDeviceOptionResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.UserPreference;

public class UserAccountManagerActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Extra keys; handIntent reads both through getExtras, so the starting intent has to carry an
	 * extras bundle.
	 */
	public static final String INTENT_USER_NAME = "Intent_User_Name";
	public static final String INTENT_USER_PHONE = "Intent_User_Phone";

	
	private RelativeLayout vUserNameLayout;
	private TextView vUserNameTv;
	private RelativeLayout vUserPhoneLayout;
	private TextView vUserPhoneTv;
	
	private String mUserName;
	private String mUserPhone;
	
	/**
	 * Same device-options request as the settings hub. A non-empty verified number replaces both
	 * mUserPhone and the label; an empty one shows the unbound text but keeps mUserPhone.
	 */
	private BaseLoader mDeviceInfoLoader = new BaseLoader(this) {

		@Override
		protected BaseResponse doInBackground(Object... objects) {
			return PmsApi.getDeviceOptions(activity);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (super.onPostExecute(result))
				return true;
			
			GetDeviceOptionResponse response = (GetDeviceOptionResponse) result;
			
			if (response.VerifiedMobile.isEmpty()) {
				vUserPhoneTv.setText("未绑定手机号");
			} else {
				mUserPhone = response.VerifiedMobile;
				vUserPhoneTv.setText(response.VerifiedMobile);
			}
			
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting_user_account_manager_activity);
		
		handIntent();
		initViews();
		refreshViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshViews();
		mDeviceInfoLoader.execute();
	}
	
	private void handIntent() {
		// A missing key yields null through the default argument.
		mUserName = getIntent().getExtras().getString(INTENT_USER_NAME, null);
		mUserPhone = getIntent().getExtras().getString(INTENT_USER_PHONE, null);
	}
	
	private void initViews() {
		vUserNameLayout = (RelativeLayout) findViewById(R.id.vUserNameLayout);	
		vUserNameTv = (TextView) findViewById(R.id.vUserNameTv);
		
		vUserPhoneLayout = (RelativeLayout) findViewById(R.id.vUserPhoneLayout);
		vUserPhoneTv = (TextView) findViewById(R.id.vUserPhoneTv);

		vUserNameLayout.setOnClickListener(this);
		vUserPhoneLayout.setOnClickListener(this);
	}
	
	/**
	 * The name row shows the stored user name from UserPreference only when a name extra was
	 * passed. The phone row shows mUserPhone, or the unbound label if it is null; an empty string
	 * is shown as blank rather than as the label.
	 */
	private void refreshViews() {
		if (mUserName != null) {
			vUserNameTv.setText(UserPreference.getUserName(mContext));
		}
		if (mUserPhone != null) {
			vUserPhoneTv.setText(mUserPhone);
		} else{
			vUserPhoneTv.setText("未绑定");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vUserNameLayout:
			startActivity(new Intent(this,UserAccountUpdateNameActivity.class));
			break;
		case R.id.vUserPhoneLayout:
			Intent intent = null;
			// TextUtils.isEmpty treats null and "" alike, so the empty default passed from
			// SystemMgrActivity leads to the binding screen.
			if (TextUtils.isEmpty(mUserPhone)) {
				intent = new Intent(mContext, BindPhoneNumberActivity.class);
				startActivity(intent);
			}else{
				intent = new Intent(mContext, UpdatePhoneNumberActivity.class);
				// The key "mobileNo" matches the one UpdatePhoneNumberActivity reads in
				// getIntentData.
				intent.putExtra("mobileNo", mUserPhone);
				startActivity(intent);
			}
			break;
		}
	}
}
