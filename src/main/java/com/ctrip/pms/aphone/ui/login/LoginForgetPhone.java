/*
 * Runs the first step of the forgot-password flow: the user enters a phone number and an image
 * captcha. CaptchaLoader fetches a captcha image and its id at start and on each tap of the image.
 * GetCheckcodeLoader sends the phone, the captcha text and captchaId, then opens
 * LoginForgetCheckcode with those values and the returned verify id. When that screen reports
 * RESULT_OK, this screen passes the result back and closes too.
 */
package com.ctrip.pms.aphone.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.api.LoginApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.CreateCaptchaResponse;
import com.ctrip.pms.common.api.response.GetResetCheckcodeResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.views.MyToast;
import com.ctrip.ubt.mobile.UBTMobileAgent;

public class LoginForgetPhone extends BaseActivity implements OnClickListener {
	private EditText phoneEt;
	private EditText captchaEt;
	private ImageView captchaIv;
	/**
	 * Id of the captcha currently shown. It is replaced on every reload and must match the image
	 * the user typed from.
	 */
	private String captchaId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_forget_phone);

		phoneEt = (EditText) findViewById(R.id.forget_phone_et);
		captchaEt = (EditText) findViewById(R.id.forget_captcha_et);
		captchaIv = (ImageView) findViewById(R.id.forget_captcha_iv);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		captchaIv.setOnClickListener(this);

		// Loads the first captcha as soon as the screen opens.
		new CaptchaLoader(this).execute();
		UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_login_inputphone));
	}

	@Override
	protected boolean needLogin() {
		// Returns false so the screen is usable without a signed-in user.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Password was reset successfully, close this screen as well
		if (requestCode == 0 && Activity.RESULT_OK == resultCode) {
			// Passes success back to whoever opened this screen.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;
			case R.id.forget_captcha_iv:
				// Tapping the image swaps in a new captcha and a new id.
				new CaptchaLoader(this).execute();
				break;
			case R.id.next:
				// The phone is checked before the captcha, and only one message is shown at a
				// time. Whitespace-only input counts as empty.
				if (TextUtils.isEmpty(phoneEt.getText().toString().trim())) {
					MyToast.show(this, getString(R.string.input_phone), Toast.LENGTH_SHORT);
				} else if (TextUtils.isEmpty(captchaEt.getText().toString().trim())) {
					MyToast.show(this, getString(R.string.input_captcha), Toast.LENGTH_SHORT);
				} else {
					new GetCheckcodeLoader(this).execute();
				}
				break;
		}
	}

	private class CaptchaLoader extends BaseLoader {
		public CaptchaLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return LoginApi.createCaptcha(activity);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (!super.onPostExecute(result)) {
				CreateCaptchaResponse res = (CreateCaptchaResponse) result;
				// The id is stored even when no image arrives, so it always reflects the latest
				// response.
				captchaId = res.CaptchaID;
				if (!TextUtils.isEmpty(res.CaptchaImage)) {
					// The image arrives as Base64 text and is decoded to bytes, then to a bitmap.
					byte[] bytes = Base64.decode(res.CaptchaImage, Base64.DEFAULT);
					captchaIv.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
				}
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
			return LoginApi.getCheckCode(activity, phoneEt.getText().toString().trim(),
					captchaEt.getText().toString().trim(), captchaId);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (!super.onPostExecute(result)) {
				GetResetCheckcodeResponse res = (GetResetCheckcodeResponse) result;
				Intent intent = new Intent(LoginForgetPhone.this, LoginForgetCheckcode.class);
				// Carries the phone, captcha and captcha id forward so the next step can resend
				// them with the verify id.
				intent.putExtra("phone", phoneEt.getText().toString().trim());
				intent.putExtra("verifyId", res.UserVerifyCodeId);
				intent.putExtra("captcha", captchaEt.getText().toString().trim());
				intent.putExtra("captchaId", captchaId);
				// Request code 0 is the one onActivityResult checks for.
				startActivityForResult(intent, 0);
			} else {
				// On a failed request, a fresh captcha and id replace the ones just used before
				// the user tries again.
				new CaptchaLoader(activity).execute();
			}
			return true;
		}
	}
}
