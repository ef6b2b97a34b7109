/*
 * Wraps an asynchronous request that returns a BaseResponse with shared screen handling around it.
 * Before the request, onPreExecute shows a progress dialog that can't be cancelled, but only while
 * the activity is still running. Afterwards, onPostExecute closes the dialog and handles failures:
 * a null result, an expired session or a server error message. It returns true when it has dealt
 * with the result, and false only for a non-null successful result, which is left to the caller.
 * The setters return this, so calls can be chained before execution.
 */
package com.ctrip.pms.common.content;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.common.content.AsyncLoader;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.login.LoginActivity;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.pms.common.utils.LogUtils;
import com.ctrip.pms.common.utils.NetworkUtils;
import com.ctrip.pms.common.views.MyProgressDialog;
import com.ctrip.pms.common.views.MyToast;

public abstract class BaseLoader extends AsyncLoader<Object, Void, BaseResponse> {
	/**
	 * Both flags start as true, and the two execute hooks read them through their getters.
	 */
	private boolean showDialog = true;
	private boolean showToat = true;

	protected Activity activity;
	protected MyProgressDialog progressDialog;

	public interface OnLoaderCompletedListener {
		public void onLoaderCompleted(BaseResponse response);
	}

	public BaseLoader(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void cancel() {
		// The dialog is dismissed here too, so a cancelled request doesn't leave it on screen.
		super.cancel();
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	public boolean isShowProgressDialog() {
		return showDialog;
	}

	public boolean isShowToast() {
		return showToat;
	}

	public BaseLoader setShowProgressDialog(boolean showDialog) {
		this.showDialog = showDialog;
		return this;
	}

	public BaseLoader setShowToast(boolean showToast) {
		this.showToat = showToast;
		return this;
	}

	@Override
	protected boolean onPreExecute() {
		if (isShowProgressDialog() && activity != null && !activity.isFinishing()) {
			// The dialog is created once and reused on later runs of the same loader.
			if (progressDialog == null) {
				progressDialog = new MyProgressDialog(activity);
				progressDialog.setCancelable(false);
			}
			// Showing the dialog can throw if the activity window is gone; the error is only
			// logged, and the request still goes ahead.
			try {
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.show();
				}
			} catch (Throwable e) {
				LogUtils.e(e.getMessage());
			}
		}
		return true;
	}

	@Override
	protected boolean onPostExecute(BaseResponse result) {
		// When the activity is gone, the dialog is left alone and the result counts as handled.
		if (activity == null || activity.isFinishing()) {
			// activity已经结束后,不进行dialog的操作
			return true;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (result == null) {
			// A null result shows a toast only when the network is down, so a null result with a
			// working network is silent.
			if (isShowToast() && !NetworkUtils.isNetworkAvailable(activity)) {
				MyToast.show(activity, activity.getString(R.string.error_network), Toast.LENGTH_SHORT);
			}
			return true;
		} else if (!result.isSuccess()) {
			if (isShowToast()) {
				// The logout and the jump to the login screen happen only when toasts are enabled.
				if (result.isSessionExpired()) {
 					UserPreference.exit(activity);
 					UserPreference.logout(activity, "aPhone");
 					MyToast.show(activity, activity.getString(R.string.login_expired), Toast.LENGTH_SHORT);
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
				} else {
					String strMessage = result.getErrorMessage();
					if (!TextUtils.isEmpty(strMessage)) {
						// This reads the first entry of the error list directly, not strMessage,
						// and swaps one known text for a different message.
						if(result.ResponseStatus.Errors.get(0).Message.contains("验证码不正确")) {
							MyToast.show(activity, "请填写正确的短信验证码", Toast.LENGTH_SHORT);
						} else {
							MyToast.show(activity, strMessage, Toast.LENGTH_SHORT);
						}
					} else {
						MyToast.show(activity, activity.getString(R.string.error_server), Toast.LENGTH_SHORT);	
					}
				}
			}
			return true;
		}

		return false;
	}
}
