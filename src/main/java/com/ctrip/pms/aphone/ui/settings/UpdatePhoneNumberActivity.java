/*
 * Changes the user's bound phone number in two server steps. The old number arrives as the
 * mobileNo extra and is shown in the first field. Tapping get-code validates the new number,
 * rejects one equal to the old number, starts a 60-second resend countdown and requests an SMS
 * code; the id that comes back is kept in verifyCodeId. Submitting validates the number and the
 * code, requires that id, then sends the number, id and code to the server. On success it toasts,
 * sets a result and finishes.
 */
package com.ctrip.pms.aphone.ui.settings;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.api.PushApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.SendVerifyMobileMessageResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.TelephonyUtils;
import com.ctrip.pms.common.utils.VerifyCodeUtils;
import com.ctrip.pms.common.views.ClearEditText;
import com.ctrip.pms.common.views.MyToast;

public class UpdatePhoneNumberActivity extends BaseActivity implements
		OnClickListener, OnFocusChangeListener {
	private EditText phoneNumberOldEt;
	private ClearEditText phoneNumberNewEt;
	private ClearEditText verifyCodeEt;
	private Button sendUpdateBtn;
	private TextView getVerifyCodeTv;

	private String mobileNo;
	/**
	 * Stays null until VerifyCodeLoader succeeds, and the submit branch refuses to send while it
	 * is null. Each new code request replaces it, so the most recent id is the one sent.
	 */
	private String verifyCodeId; // 获取验证码后返回的id

	/**
	 * Last verify-code response; only its UserVerifyCodeId is read.
	 */
	private SendVerifyMobileMessageResponse response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_phone_number_activity);

		getIntentData();
		initViews();
	}

	private void initViews() {

		phoneNumberOldEt = (EditText) findViewById(R.id.phoneNumberOldEt);
		phoneNumberNewEt = (ClearEditText) findViewById(R.id.phoneNumberNewEt);
		verifyCodeEt = (ClearEditText) findViewById(R.id.authCodeEt);
		getVerifyCodeTv = (TextView) findViewById(R.id.getAuthCodeBtn);
		sendUpdateBtn = (Button) findViewById(R.id.sendUpdateBtn);

		phoneNumberOldEt.setText(mobileNo);

		registerListener();
	}

	private void getIntentData() {
		// The key matches the extra set by UserAccountManagerActivity; if it is absent, the
		// old-number field is left empty.
		mobileNo = getIntent().getStringExtra("mobileNo");

	}

	private void registerListener() {
		phoneNumberOldEt.setOnClickListener(this);
		phoneNumberNewEt.setOnClickListener(this);
		phoneNumberNewEt.setOnFocusChangeListener(this);
		verifyCodeEt.setOnClickListener(this);
		getVerifyCodeTv.setOnClickListener(this);
		sendUpdateBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getAuthCodeBtn:
			if (TelephonyUtils.checkMobileNo(this, phoneNumberNewEt, "请填写新手机号",
					"请填写正确的新手机号")) {
				sendGetAuthCodeRequest();
			}
			break;

		case R.id.sendUpdateBtn:
			// Short-circuit order: the code is checked only after the number passes, and each
			// check shows its own message on failure.
			if (
			TelephonyUtils.checkMobileNo(this, phoneNumberNewEt, "请填写新手机号",
					"请填写正确的新手机号")
					&& VerifyCodeUtils.checkAuthCode(this, verifyCodeEt,
							"请填写短信验证码", "请填写正确的短信验证码")) {
				if (verifyCodeId == null) {
					MyToast.show(this, "请先获取验证码", Toast.LENGTH_SHORT);
				} else {
					sendUpdatePhoneNoRequest();
				}
			}
			break;

		default:
			break;
		}
	}

	private void sendGetAuthCodeRequest() {
		// The old text is compared untrimmed against the trimmed new text; old "123" and new " 123
		// " count as equal, and no code is sent.
		if (phoneNumberOldEt.getText().toString().equals(phoneNumberNewEt.getText().toString().trim())) {
			MyToast.show(this, "手机号已被绑定,不发送验证码",  Toast.LENGTH_SHORT);
		} else {
			// 发送验证码,并显示倒计时
			startCountDown();

			VerifyCodeLoader loader = new VerifyCodeLoader(this);
			loader.execute();
		}
	}

	private class VerifyCodeLoader extends BaseLoader {
		public VerifyCodeLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... objects) {
			return PushApi.getVerifyMobileMessageResponse(activity,
					phoneNumberNewEt.getText().toString().trim());
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (super.onPostExecute(result))
				return true;

			response = (SendVerifyMobileMessageResponse) result;

			// 获取回来的id
			verifyCodeId = response.UserVerifyCodeId;
			return true;
		}
	}

	private void sendUpdatePhoneNoRequest() {
		UpdateMobileNoLoader loader = new UpdateMobileNoLoader(this);
		loader.execute();
	}

	private class UpdateMobileNoLoader extends BaseLoader {
		public UpdateMobileNoLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... objects) {
			// Sends the trimmed new number, the stored code id and the trimmed code as they stand
			// when the task runs.
			return PushApi.bindOrUpdateUserMobile(activity,
					phoneNumberNewEt.getText().toString().trim(),
					verifyCodeId,
					verifyCodeEt.getText().toString().trim());
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (super.onPostExecute(result))
				return true;

			MyToast.show(UpdatePhoneNumberActivity.this, "手机号修改成功",
					 Toast.LENGTH_SHORT);
			setResult(0);
			finish();
			return true;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.phoneNumberNewEt:
			break;
		default:
			break;
		}
	}

	private void startCountDown() {

		// 60 seconds in total with 1-second ticks. onTick shows the whole seconds left by integer
		// division, so 42,500 ms shows 42, and disables the control on every tick. onFinish
		// re-enables it with the resend text and the blue colour.
		CountDownTimer timer = new CountDownTimer(60 * 1000, 1 * 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				getVerifyCodeTv.setEnabled(false);
				getVerifyCodeTv.setTextColor(Color.GRAY);
				getVerifyCodeTv.setText(millisUntilFinished / 1000 + "s后重发");
			}

			@Override
			public void onFinish() {
				getVerifyCodeTv.setEnabled(true);
				getVerifyCodeTv.setTextColor(Color.parseColor("#1ba0ec"));
				getVerifyCodeTv.setText("重新发送验证码");
			}
		};
		timer.start();
	}

}
