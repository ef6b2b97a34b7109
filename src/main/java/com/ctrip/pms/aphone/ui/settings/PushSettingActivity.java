/*
 * Reads and changes the server-side push options for this device, shown as four toggles.
 * deviceInfoLoader fetches the options, sets each toggle from its "T"/"F" value, and only then
 * attaches changeListener. After that, every toggle change sends a ModifyDeviceOptionLoader
 * request with the option key and the new value. The fetched response is kept in a field so that
 * updatePushTips and the update-phone link can read the verified mobile number. The tips panel
 * follows the order-push toggle only: it offers to update a bound number or to bind a new one. The
 * phone screens are started with request code 0, and their results trigger a reload.
 */
package com.ctrip.pms.aphone.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetDeviceOptionResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.ubt.mobile.UBTMobileAgent;

/**
 * 推送设置Activity
 */
public class PushSettingActivity extends BaseActivity {

	/**
	 * Server option keys; each is matched case-insensitively against OptionKey and sent back
	 * unchanged when its toggle changes.
	 */
	private static final String KEY_ORDER_PUSH = "EnableOrderPush";
	private static final String KEY_COMMENT_PUSH = "EnableReviewPush";
	private static final String KEY_FOREGROUN_REMIND = "EnableDesktopClockPush";
	private static final String KEY_SYSTEM_REMIND = "EnableSystemClockPush";

	private ToggleButton orderPush;
	private ToggleButton commentPush;
	private ToggleButton foregroundRemindSwitchBtn;
	private ToggleButton systemRemindSwitchBtn;
	private LinearLayout setting_push_tips_layout;
	private TextView setting_push_tips;
	private TextView push_tips_update_phone;
	private TextView push_tips_bind_phone;
	/**
	 * Set by the loader on success; stays null until then, which updatePushTips handles by showing
	 * the bind-phone variant.
	 */
	private GetDeviceOptionResponse deviceOptionResponse;

	private BaseLoader deviceInfoLoader = new BaseLoader(this) {
		@Override
		protected BaseResponse doInBackground(Object... params) {
			return PmsApi.getDeviceOptions(activity);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// The response is treated as device options only when the base onPostExecute returns
			// false; this override always returns true.
			if (!super.onPostExecute(result)) {
				deviceOptionResponse = (GetDeviceOptionResponse) result;
				if (deviceOptionResponse.DeviceOptions != null) {
					// Keys that match none of the four constants are skipped, and any value other
					// than "T" (in any case) leaves that toggle unchecked.
					for (GetDeviceOptionResponse.DeviceOptionClass optionClass : deviceOptionResponse.DeviceOptions) {
						if (KEY_ORDER_PUSH.equalsIgnoreCase(optionClass.OptionKey)) {
							if ("T".equalsIgnoreCase(optionClass.OptionValue)) {
								orderPush.setChecked(true);
							} else {
								orderPush.setChecked(false);
							}
						} else if (KEY_COMMENT_PUSH
								.equalsIgnoreCase(optionClass.OptionKey)) {
							if ("T".equalsIgnoreCase(optionClass.OptionValue)) {
								commentPush.setChecked(true);
							} else {
								commentPush.setChecked(false);
							}
						} else if (KEY_FOREGROUN_REMIND
								.equalsIgnoreCase(optionClass.OptionKey)) {

							if ("T".equalsIgnoreCase(optionClass.OptionValue)) {
								foregroundRemindSwitchBtn.setChecked(true);
							} else {
								foregroundRemindSwitchBtn.setChecked(false);
							}

						} else if (KEY_SYSTEM_REMIND
								.equalsIgnoreCase(optionClass.OptionKey)) {
							if ("T".equalsIgnoreCase(optionClass.OptionValue)) {
								systemRemindSwitchBtn.setChecked(true);
							} else {
								systemRemindSwitchBtn.setChecked(false);
							}
						}
					}
					// Listeners are attached after the loop, so setting the loaded states here on
					// the first load does not send them back to the server as changes.
					commentPush.setOnCheckedChangeListener(changeListener);
					orderPush.setOnCheckedChangeListener(changeListener);
					foregroundRemindSwitchBtn.setOnCheckedChangeListener(changeListener);
					systemRemindSwitchBtn.setOnCheckedChangeListener(changeListener);
					// The tips panel depends on order push only; the other three toggles never
					// change it.
					updatePushTips(orderPush.isChecked());
				}
			}
			return true;
		}
	};
	private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Each case maps a toggle id to its option key and sends "T" for checked or "F" for
			// unchecked, one request per change.
			switch (buttonView.getId()) {
			case R.id.setting_order_push_switch:
				if (isChecked) {
					new ModifyDeviceOptionLoader(PushSettingActivity.this).execute(KEY_ORDER_PUSH, "T");
				} else {
					new ModifyDeviceOptionLoader(PushSettingActivity.this).execute(KEY_ORDER_PUSH, "F");
				}
				// Only the order-push toggle refreshes the tips, matching the initial call after
				// loading.
				updatePushTips(isChecked);
				break;
			case R.id.setting_comment_push_switch:
				if (isChecked) {
					new ModifyDeviceOptionLoader(PushSettingActivity.this).execute(KEY_COMMENT_PUSH, "T");
				} else {
					new ModifyDeviceOptionLoader(PushSettingActivity.this).execute(KEY_COMMENT_PUSH, "F");
				}
				break;
			case R.id.setting_foreground_remind_switch:
				if (isChecked) {

					new ModifyDeviceOptionLoader(PushSettingActivity.this).execute(KEY_FOREGROUN_REMIND, "T");
				} else {
					new ModifyDeviceOptionLoader(PushSettingActivity.this).execute(KEY_FOREGROUN_REMIND, "F");
				}
				break;
			case R.id.setting_system_remind_switch:
				if (isChecked) {

					new ModifyDeviceOptionLoader(PushSettingActivity.this).execute(KEY_SYSTEM_REMIND, "T");
				} else {
					new ModifyDeviceOptionLoader(PushSettingActivity.this).execute(KEY_SYSTEM_REMIND, "F");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Unchecked hides the whole panel. Checked shows either the update-phone link, with the number
	 * inserted into the message, or the bind-phone link; the bind variant is used when the
	 * response is missing or VerifiedMobile is null or empty.
	 */
	private void updatePushTips(boolean isChecked) {
		if (isChecked) {
			setting_push_tips_layout.setVisibility(View.VISIBLE);
			if (deviceOptionResponse != null && deviceOptionResponse.VerifiedMobile != null && !"".equals(deviceOptionResponse.VerifiedMobile)) {// 绑定过手机号
				push_tips_update_phone.setVisibility(View.VISIBLE);
				push_tips_bind_phone.setVisibility(View.GONE);
				setting_push_tips.setText("若客栈通为您推送的个别订单信息未到达您的手机,我们将向您"
						+ deviceOptionResponse.VerifiedMobile + "手机补发短信提醒。");
			} else {// 没绑定过手机号
				push_tips_bind_phone.setVisibility(View.VISIBLE);
				push_tips_update_phone.setVisibility(View.GONE);
				setting_push_tips
						.setText("若客栈通为您推送的个别订单信息未到达您的手机,如果您绑定手机号,我们将向您手机补发短信提醒。");
			}
		} else {
			setting_push_tips_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes its arguments in execute order: option key first, then value, both Strings.
	 */
	private class ModifyDeviceOptionLoader extends BaseLoader {
		public ModifyDeviceOptionLoader(Activity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			String optionKey = (String) params[0];
			String optionValue = (String) params[1];
			return PmsApi.modifyDeviceOptions(activity, optionKey, optionValue);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_setting_activity);

		orderPush = (ToggleButton) findViewById(R.id.setting_order_push_switch);
		commentPush = (ToggleButton) findViewById(R.id.setting_comment_push_switch);
		foregroundRemindSwitchBtn = (ToggleButton) findViewById(R.id.setting_foreground_remind_switch);
		systemRemindSwitchBtn = (ToggleButton) findViewById(R.id.setting_system_remind_switch);

		setting_push_tips_layout = (LinearLayout) findViewById(R.id.setting_push_tips_layout);
		setting_push_tips = (TextView) findViewById(R.id.setting_push_tips);
		push_tips_update_phone = (TextView) findViewById(R.id.setting_push_tips_update_phone);
		push_tips_bind_phone = (TextView) findViewById(R.id.setting_push_tips_bind_phone);
		initViews();
		deviceInfoLoader.execute();
		
		UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_settings_pushsetting));
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		deviceInfoLoader.execute();
	}

	private void initViews() {
		// The update text has nine characters, and the span from 4 to 9 covers its last five, so
		// only that part is blue and clickable; the bind text is five characters and spanned
		// whole.
		SpannableString s = new SpannableString("您还可以修改手机号");
		SpannableString bindPhoneSpannableString = new SpannableString("绑定手机号");
		s.setSpan(new ForegroundColorSpan(Color.BLUE), 4, 9,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		bindPhoneSpannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
				5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(PushSettingActivity.this,
						UpdatePhoneNumberActivity.class);
				// Passes the currently verified number to the update screen under the extra
				// "mobileNo".
				intent.putExtra("mobileNo", deviceOptionResponse.VerifiedMobile);
				startActivityForResult(intent, 0);
			}
		}, 4, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		bindPhoneSpannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(PushSettingActivity.this,
						BindPhoneNumberActivity.class);
				startActivityForResult(intent, 0);
			}
		}, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkMovementMethod is what routes taps on the ClickableSpans to their onClick handlers.
		push_tips_update_phone.setMovementMethod(LinkMovementMethod
				.getInstance());
		push_tips_bind_phone.setMovementMethod(LinkMovementMethod.getInstance());
		push_tips_update_phone.setText(s);
		push_tips_bind_phone.setText(bindPhoneSpannableString);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both phone links use request code 0, so returning from either one reloads the options
		// and refreshes the phone tip; the result code is not checked.
		if (requestCode == 0) {
			deviceInfoLoader.execute();
		}
	}
}
