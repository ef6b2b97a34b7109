/*
 * Binds a mobile number in two steps. First it requests an SMS verification code for the entered
 * number. Then it submits the number, the typed code and the code id returned by the first
 * request. verifyCodeId is the state linking the two loaders, and submission is refused until it
 * is set. On a successful bind the page shows a toast, sets result code 0 and closes.
 */
package com.ctrip.pms.aphone.ui.settings;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.api.PushApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.SendVerifyMobileMessageResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.TelephonyUtils;
import com.ctrip.pms.common.utils.VerifyCodeUtils;
import com.ctrip.pms.common.views.MyToast;

public class BindPhoneNumberActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone_number_activity);
		this.initViews();
	}

	private EditText phoneNoEt;
	private EditText verifyCodeEt;
	private TextView getVerifyCodeTv;
	private Button sendBindBtn;

	private SendVerifyMobileMessageResponse response;
	/**
	 * Set only when a code request's reply is used. It stays null until then, which blocks
	 * submission. A later code request overwrites it with the newest id.
	 */
	private String verifyCodeId;

	private void initViews() {
		phoneNoEt = (EditText) findViewById(R.id.phoneNoEt);
		verifyCodeEt = (EditText) findViewById(R.id.authCodeEt);
		getVerifyCodeTv = (TextView) findViewById(R.id.getAuthCodeBtn);
		sendBindBtn = (Button) findViewById(R.id.sendBindBtn);
		getVerifyCodeTv.setOnClickListener(this);
		sendBindBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getAuthCodeBtn:
			// The number is validated before a code is requested. The two messages are the toasts
			// shown for an empty number and an invalid number.
			if (TelephonyUtils.checkMobileNo(this, phoneNoEt, "请输入手机号", "请填写正确的手机号")) {
				sendGetAuthCodeRequest();
			}
			break;
		case R.id.sendBindBtn:
			if (TelephonyUtils.checkMobileNo(this, phoneNoEt, "请输入手机号", "请填写正确的手机号")) {
				if (VerifyCodeUtils.checkAuthCode(this, verifyCodeEt, "请填写短信验证码", "请填写正确的短信验证码")) {
					// Catches a well-formed code typed before any code was requested, since the
					// server needs the id from that request.
					if (verifyCodeId == null) {
						MyToast.show(this, "请先获取验证码", 0);
						break;
					}
					sendUpdatePhoneNoRequest();
				}
			}
			break;
		}
	}

	private void sendGetAuthCodeRequest() {
		// The countdown starts before the request is sent and runs whatever the reply, so the
		// resend label stays disabled for the full minute even if the request fails.
		startCountDown();
		new VerifyCodeLoader(this).execute();
	}

	private void sendUpdatePhoneNoRequest() {
		new BindMobileNoLoader(this).execute();
	}

	private void startCountDown() {
		// Runs for 60000 ms with 1000 ms ticks. Each tick keeps the label disabled and grey and
		// shows whole seconds left (for example 45000 ms shows "45s后重发"). onFinish re-enables it
		// for another request.
		new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				getVerifyCodeTv.setEnabled(false);
				getVerifyCodeTv.setTextColor(Color.GRAY);
				getVerifyCodeTv.setText((millisUntilFinished / 1000) + "s后重发");
			}

			@Override
			public void onFinish() {
				getVerifyCodeTv.setEnabled(true);
				getVerifyCodeTv.setTextColor(Color.parseColor("#1ba0ec"));
				getVerifyCodeTv.setText("重新发送验证码");
			}
		}.start();
	}

	private class VerifyCodeLoader extends BaseLoader {

		public VerifyCodeLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... objects) {
			// Sends the trimmed phone text as it reads when the loader runs.
			return PushApi.getVerifyMobileMessageResponse(activity, phoneNoEt.getText().toString().trim());
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (!super.onPostExecute(result)) {
				response = (SendVerifyMobileMessageResponse) result;
				// Keeps only the code id from the reply; the bind request sends it back with the
				// typed code.
				verifyCodeId = response.UserVerifyCodeId;
			}
			return true;
		}

	}

	private class BindMobileNoLoader extends BaseLoader {

		public BindMobileNoLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... objects) {
			// Trimmed number and code are sent with the id from the latest code request, so a code
			// from an earlier request no longer matches after a resend.
			return PushApi.bindOrUpdateUserMobile(this.activity, phoneNoEt.getText().toString().trim(), verifyCodeId, verifyCodeEt.getText().toString().trim());
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (!super.onPostExecute(result)) {
				MyToast.show(BindPhoneNumberActivity.this, "手机号绑定成功", 0);
				setResult(0);
				finish();
			}
			return true;
		}

	}

}
