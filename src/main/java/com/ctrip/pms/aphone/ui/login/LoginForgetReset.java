/*
 * Final step of the password reset: it receives verifyId, checkcode and userId from the code
 * screen, collects the new password twice and submits it through LoginApi.resetPassword on a
 * background loader. One TextWatcher on both fields keeps the submit button disabled until both
 * are filled and the trimmed first entry has at least six characters. The click handler repeats
 * the length check and compares the two entries. On success it shows a toast and, half a second
 * later, returns RESULT_OK so the calling screen closes as well.
 */
package com.ctrip.pms.aphone.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.api.LoginApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.views.MyToast;
import com.ctrip.ubt.mobile.UBTMobileAgent;

public class LoginForgetReset extends BaseActivity {
	private Button next;
	private String verifyId;
	private String checkcode;
	private String userId;
	private EditText newPwd;
	private EditText newPwdRepeat;

	@Override
	protected boolean needLogin() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_forget_reset);

		next = (Button) findViewById(R.id.next);
		// Starts disabled because tw only re-evaluates after the text changes.
		next.setEnabled(false);
		newPwd = (EditText) findViewById(R.id.forget_new_password);
		newPwdRepeat = (EditText) findViewById(R.id.forget_new_password_repeat);
		newPwd.addTextChangedListener(tw);
		newPwdRepeat.addTextChangedListener(tw);

		verifyId = getIntent().getStringExtra("verifyId");
		checkcode = getIntent().getStringExtra("checkcode");
		userId = getIntent().getStringExtra("userId");

		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (newPwd.getText().toString().trim().length() < 6) {
					MyToast.show(LoginForgetReset.this, getString(R.string.login_password_length), Toast.LENGTH_SHORT);
				} else if (!newPwd.getText().toString().trim().equals(newPwdRepeat.getText().toString())) {
					MyToast.show(LoginForgetReset.this, getString(R.string.forget_password_not_equal), Toast.LENGTH_SHORT);
				} else {
					new CheckLoader(LoginForgetReset.this).execute();
				}
			}
		});
		UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_login_setnewpassword));
	}

	private class CheckLoader extends BaseLoader {

		public CheckLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			// Sends the trimmed password together with the three values received from the intent,
			// unchanged.
			return LoginApi.resetPassword(activity, verifyId, checkcode, newPwd.getText().toString().trim(), userId);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (!super.onPostExecute(result)) {
				MyToast.show(getApplicationContext(), getString(R.string.forget_reset_success_login), Toast.LENGTH_SHORT);
				// The delayed post runs on the UI thread after 500 ms, after the toast is shown.
				// The toast uses the application context, so it can stay up after this activity
				// finishes.
				next.postDelayed(new Runnable() {
					@Override
					public void run() {
						// RESULT_OK with request code 0 is what makes LoginForgetCheckcode finish
						// as well.
						setResult(RESULT_OK);
						finish();
					}
				}, 500);
			}
			return true;
		}
	}

	/**
	 * Shared by both fields; it ignores the edited text it is given and re-reads both fields on
	 * every change.
	 */
	private TextWatcher tw = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// For example, "12345" disables next, while "123456" with a repeat of "1" enables it;
			// the mismatch is only reported on click.
			if (TextUtils.isEmpty(newPwd.getText().toString().trim()) || TextUtils.isEmpty(newPwdRepeat.getText().toString())
					|| newPwd.getText().toString().trim().length() < 6) {
				next.setEnabled(false);
			} else {
				next.setEnabled(true);
			}
		}
	};
}
