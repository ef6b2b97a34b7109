/*
 * Second step of a password reset: it takes the phone number and verification id from the
 * launching intent, lets the user type the SMS code, and checks it with the server on a background
 * loader. A passing check opens LoginForgetReset for a result, passing on the id, code and user id
 * the server returned. When that screen returns RESULT_OK, this one finishes too. A 60-second
 * countdown keeps the resend button disabled. A resend runs a second loader that replaces verifyId
 * and restarts the countdown, so a later check sends the newest id.
 */
package com.ctrip.pms.aphone.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.api.LoginApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetResetCheckcodeResponse;
import com.ctrip.pms.common.api.response.GetVerifyCodeResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.views.MyToast;
import com.ctrip.ubt.mobile.UBTMobileAgent;

public class LoginForgetCheckcode extends BaseActivity implements OnClickListener {
	private Button next;
	private Button resend;
	private EditText checkcode;
	private CheckLoader checkLoader;
	private GetCheckcodeLoader getCheckcodeLoader;
	private String phone;
	/**
	 * Starts as the intent extra and is overwritten by each successful resend; CheckLoader reads
	 * it at the moment the check runs.
	 */
	private String verifyId;
	/**
	 * captcha and captchaId are only forwarded to getCheckCode on resend and may be null, since
	 * only phone and verifyId are required below.
	 */
	private String captcha;
	private String captchaId;
	private CountDownTimer timer;

	@Override
	protected boolean needLogin() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_forget_checkcode);

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first button's listener leaves the screen; the second button is given
				// no listener.
				MyAlertDialog.show(LoginForgetCheckcode.this, getString(R.string.checkcode_late), getString(R.string.checkcode_no),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								onBackPressed();
							}
						},
						getString(R.string.checkcode_yes),
						null);
			}
		});
		next = (Button) findViewById(R.id.next);
		resend = (Button) findViewById(R.id.forget_resend_checkcode_bt);
		checkcode = (EditText) findViewById(R.id.forget_checkcode_et);

		phone = getIntent().getStringExtra("phone");
		verifyId = getIntent().getStringExtra("verifyId");
		captcha = getIntent().getStringExtra("captcha");
		captchaId = getIntent().getStringExtra("captchaId");
		// Without a phone and a verify id, neither loader can build its request. The screen
		// therefore shows the network error and closes before any listener is wired or the timer
		// is started.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verifyId)) {
			MyToast.show(LoginForgetCheckcode.this,getString(R.string.error_network),Toast.LENGTH_SHORT);
			finish();
			return;
		}
		checkcode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Next is enabled only once at least six characters are typed: "12345" keeps it
				// disabled, "123456" enables it.
				if (TextUtils.isEmpty(s.toString()) || s.toString().length()<6) {
					next.setEnabled(false);
				} else {
					next.setEnabled(true);
				}
			}
		});
		((TextView)findViewById(R.id.forget_tint)).setText(getString(R.string.input_phone_checkcode,phone));
		
		next.setOnClickListener(this);
		resend.setOnClickListener(this);

		// Runs 60000 ms in 1000 ms ticks. The label shows whole seconds left, so 45500 ms
		// remaining reads as 45 followed by the seconds_resend text.
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				resend.setText(millisUntilFinished / 1000 + getString(R.string.seconds_resend));
				resend.setEnabled(false);
			}

			@Override
			public void onFinish() {
				resend.setText(R.string.resend_checkcode);
				resend.setEnabled(true);
			}
		};
		timer.start();
		UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_login_inputsecuritycode));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Password was reset successfully, close this screen as well
		if (requestCode == 0) {
			if (Activity.RESULT_OK == resultCode) {
				finish();
			}
		}
	}

	private class CheckLoader extends BaseLoader {
		public CheckLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			// Sends the trimmed code as it stands when the background work runs, paired with the
			// current verifyId.
			return LoginApi.verifyCheckCode(activity, verifyId, checkcode.getText().toString().trim());
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// The response is cast and used only when the base handling returns false; the method
			// returns true either way.
			if (!super.onPostExecute(result)) {
				GetVerifyCodeResponse res = (GetVerifyCodeResponse) result;
				Intent intent = new Intent(LoginForgetCheckcode.this, LoginForgetReset.class);
				intent.putExtra("verifyId", res.UserVerifyCode.UserVerifyCodeId);
				intent.putExtra("checkcode", res.UserVerifyCode.VerifyCode);
				intent.putExtra("userId", res.UserVerifyCode.PmsUserId);
				// Request code 0 is the value onActivityResult matches to close this screen after
				// the reset.
				startActivityForResult(intent, 0);
			}
			return true;
		}
	}

	private class GetCheckcodeLoader extends BaseLoader {
		public GetCheckcodeLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return LoginApi.getCheckCode(activity, phone, captcha, captchaId);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (!super.onPostExecute(result)) {
				GetResetCheckcodeResponse res = (GetResetCheckcodeResponse) result;
				// The new id replaces the one from the intent, and start restarts the countdown
				// from 60 seconds.
				verifyId = res.UserVerifyCodeId;
				timer.start();
			}
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.forget_resend_checkcode_bt:
				// A resend loader that is still running is cancelled before the field is replaced
				// by a new one.
				if (getCheckcodeLoader !=null && getCheckcodeLoader.isRunning()) {
					getCheckcodeLoader.cancel();
				}
				getCheckcodeLoader = new GetCheckcodeLoader(LoginForgetCheckcode.this);
				getCheckcodeLoader.execute();
				break;
			case R.id.next:
				// There is no running check here, so each tap on next starts another verification
				// loader.
				checkLoader =  new CheckLoader(LoginForgetCheckcode.this) ;
				checkLoader.execute();
				break;
		}
	}

}
