/*
 * Drives the app-update flow from the check result through the download. checkUpdateCompleted
 * compares the server's version code with the installed one and either hands control back through
 * the UpdateListener or shows an update dialog. Starting the update opens a progress dialog and
 * asks the UpdateManager to download, and downloadProgressChanged and downloadCompleted then
 * update or close that dialog. The public update field must be set before a download starts or
 * completes, because every download path calls it.
 */
package com.ctrip.pms.aphone.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.api.model.VersionInfo;
import com.ctrip.pms.common.utils.LogUtils;
import com.ctrip.pms.common.utils.PackageUtils;
import com.ctrip.pms.common.views.AdvanceToast;

public class APPUpdateCallback implements UpdateCallback {

	public interface UpdateListener {
		public void call();
	}

	/**
	 * The dismiss listener reads this to tell a dismissal caused by starting the download from any
	 * other dismissal; nothing resets it to false.
	 */
	private boolean isDismissByUpdate = false; // 如果用户通过界面点击更新，isDismissByUpdate=true
	private ProgressDialog updateProgressDialog;
	public UpdateManager update;
	private Context mycontext;
	private UpdateListener updateListener;

	public APPUpdateCallback(Context context, UpdateListener updateListener) {
		mycontext = context;
		this.updateListener = updateListener;
	}

	@Override
	public void downloadProgressChanged(int progress) {
		// Progress is applied only while the dialog opened by the start button is showing; that
		// dialog's range is 0 to 100.
		if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
			updateProgressDialog.setProgress(progress);
		}
	}

	@Override
	public void downloadCanceled() {

	}

	@Override
	public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
		if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
			updateProgressDialog.dismiss();
		}

		// On success the manager's update step runs. On failure a confirm dialog is shown whose OK
		// button retries the download, with the message chosen by whether external storage is
		// mounted.
		if (sucess) {
			update.update();
		} else {

			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED))
				DialogHelper.Confirm(mycontext,
						R.string.update_error_title,
						R.string.sdcard_not_exist, R.string.update_okbtn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								update.downloadPackage();
							}
						}, R.string.update_cancelbtn, null);
			else
				DialogHelper.Confirm(mycontext,
						R.string.update_error_title,
						R.string.update_downfailed_msg, R.string.update_okbtn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								update.downloadPackage();
							}
						}, R.string.update_cancelbtn, null);
		}
	}

	@Override
	public void checkUpdateCompleted(final VersionInfo updateInfo) {
		// A failed check still calls the listener, so the caller's flow goes on.
		if (updateInfo == null) {
			LogUtils.e("updateInfo==null");
			AdvanceToast.show(mycontext, "网络不佳");
			updateListener.call();
		} else {

			int mVersionCode = PackageUtils.getVersionCode(mycontext);

			// If the installed version is 12 and the server's is 13, the dialog is shown; if both
			// are 13, the listener is called and no dialog appears.
			if (mVersionCode >= updateInfo.VersionCode) {
				LogUtils.e("已经是最新版本");
				updateListener.call();
			} else {

				String msg = updateInfo.Desc;
				if (TextUtils.isEmpty(msg)) {
					msg = (String) getText(R.string.update_msg);
				}

				String exitString;
				// A ForceUpgrade of "T", in any letter case, turns the left button into an exit
				// button; any other value makes it a postpone button.
				if ("T".equalsIgnoreCase(updateInfo.ForceUpgrade)) {
					exitString = mycontext.getString(R.string.exit);
				} else {
					exitString = (String) getText(R.string.update_next);
				}

				UpdateAlertDialog.show(mycontext,
						(String) getText(R.string.update_title), msg,
						exitString, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if ("T".equalsIgnoreCase(updateInfo.ForceUpgrade)) {// 强制更新时退出应用
									BaseActivity.closeAll();
								}
							}
						},
						(String) getText(R.string.update_start),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								isDismissByUpdate = true;
								updateProgressDialog = new ProgressDialog(
										mycontext);
								updateProgressDialog
										.setMessage(getText(R.string.downloading_msg));
								updateProgressDialog.setIndeterminate(false);
								updateProgressDialog
										.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								updateProgressDialog.setMax(100);
								updateProgressDialog.setCancelable(false);
								updateProgressDialog.setProgress(0);
								updateProgressDialog.show();

								// 下载
								update.downloadPackage();
							}
						}, new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								// On a dismissal not marked by the start button, a forced upgrade
								// closes all activities and ends the process, and an optional one
								// calls the listener.
								if (!isDismissByUpdate) {
									if ("T".equalsIgnoreCase(updateInfo.ForceUpgrade)) {
										BaseActivity.closeAll();
										System.exit(0);
									} else {
										updateListener.call();
									}
								}
							}
						}, Gravity.LEFT);
			}
		}
	}

	private String getText(int resouceId) {
		return mycontext.getString(resouceId);
	}

}
