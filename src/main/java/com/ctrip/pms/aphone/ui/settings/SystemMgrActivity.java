/*
 * Settings hub screen. onCreate sends clicks on each settings row to onClick, fills the account
 * name, hotel title and optional rank and point from intent extras, and starts a device-options
 * load. That load shows the bound phone and stores it in mUserPhone for the account screen. Most
 * onClick branches just open another screen. The update row shows progressDialog and runs an
 * UpdateManager whose result reaches callback, which either reports that the app is current or
 * offers a download handed to the system DownloadManager. Logout goes through a confirmation
 * dialog before the stored login is cleared and the login screen opens.
 */
package com.ctrip.pms.aphone.ui.settings;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.log.LogListActivity;
import com.ctrip.pms.aphone.ui.login.LoginActivity;
import com.ctrip.pms.aphone.ui.rank.RankActivity;
import com.ctrip.pms.aphone.ui.trade.order.CommodityOrderListActivity;
import com.ctrip.pms.aphone.ui.wechat.WechatMainActivity;
import com.ctrip.pms.aphone.update.APPUpdateCallback;
import com.ctrip.pms.aphone.update.UpdateAlertDialog;
import com.ctrip.pms.aphone.update.UpdateManager;
import com.ctrip.pms.aphone.view.DownloadAlertDialog;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.VersionInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetDeviceOptionResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.pms.common.util.PrivilegeUtils;
import com.ctrip.pms.common.utils.LogUtils;
import com.ctrip.pms.common.utils.NetworkUtils;
import com.ctrip.pms.common.utils.PackageUtils;
import com.ctrip.pms.common.utils.RoomStatusUtils;
import com.ctrip.pms.common.views.MyProgressDialog;
import com.ctrip.pms.common.views.MyToast;
import com.ctrip.ubt.mobile.UBTMobileAgent;

public class SystemMgrActivity extends BaseActivity implements OnClickListener {
	/**
	 * Intent extra keys read in onCreate; when either is absent or empty, the matching rank view
	 * keeps its layout default.
	 */
	public static final String EXTRA_RANK = "rank";
	public static final String EXTRA_POINT = "point";

	private TextView vAccountNameTv;
	private TextView vAccountPhoneTv;

	/**
	 * Starts empty and is replaced only by a non-empty VerifiedMobile from mDeviceInfoLoader. It
	 * is passed to UserAccountManagerActivity, which treats an empty value as no bound phone and
	 * opens binding instead of updating.
	 */
	private String mUserPhone = "";

	/**
	 * Built in onCreate, shown in onClick before the update check, and dismissed in
	 * checkUpdateCompleted before its null check, so every return path there closes it.
	 */
	private MyProgressDialog progressDialog;
	/**
	 * The empty UpdateListener does nothing by itself; the overriding checkUpdateCompleted decides
	 * what the user sees after an update check.
	 */
	private APPUpdateCallback callback = new APPUpdateCallback(this,
			new APPUpdateCallback.UpdateListener() {
				public void call() {
				}
			}) {
		@Override
		public void checkUpdateCompleted(final VersionInfo updateInfo) {
			progressDialog.dismiss();
			if (updateInfo == null) {
				LogUtils.e("updateInfo==null");
				return;
			}
			// Compares numeric version codes: with installed 12 and server 12 or lower, it only
			// toasts the current version name; with server 13 it goes on to the update dialog.
			int versionCode = PackageUtils.getVersionCode(SystemMgrActivity.this);
			if (versionCode >= updateInfo.VersionCode) {
				LogUtils.e("已经是最新版本");
				MyToast.show(SystemMgrActivity.this, getString(R.string.newest_version_now,PackageUtils.getVersionName(SystemMgrActivity.this)),Toast.LENGTH_SHORT);
				return;
			}
			// The server description becomes the dialog message, falling back to the stock update
			// text when it is null or empty.
			String msg = updateInfo.Desc;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.update_msg);
			}
			// The "next time" button gets no listener; only the start button leads on to the
			// download dialog.
			UpdateAlertDialog.show(SystemMgrActivity.this,
					getString(R.string.update_title), msg,getString(R.string.update_next), null,
					getString(R.string.update_start),
					new OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(View v) {
							showDownloadDialog(updateInfo);
						}
					});
		}
	};

	/**
	 * Fetches device options in the background and shows the verified phone. It runs from both
	 * onCreate and onResume, so returning from the phone binding screens refreshes the label.
	 */
	private BaseLoader mDeviceInfoLoader = new BaseLoader(this) {

		@Override
		protected BaseResponse doInBackground(Object... objects) {
			return PmsApi.getDeviceOptions(activity);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// When the base loader handles the result itself by returning true, the cast and view
			// updates below are skipped.
			if (super.onPostExecute(result))
				return true;

			GetDeviceOptionResponse response = (GetDeviceOptionResponse) result;

			// An empty number changes only the label and leaves mUserPhone as it was, so a number
			// seen on an earlier load is kept.
			if (response.VerifiedMobile.isEmpty()) {
				vAccountPhoneTv.setText("未绑定手机号");
			} else {
				mUserPhone = response.VerifiedMobile;
				vAccountPhoneTv.setText("绑定手机 " + response.VerifiedMobile);
			}

			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.systemmgr_activity);

		findViewById(R.id.vAccountLayout).setOnClickListener(this);
		vAccountNameTv = (TextView) findViewById(R.id.vAccountNameTv);
		vAccountNameTv.setText(UserPreference.getUserName(mContext));

		vAccountPhoneTv = (TextView) findViewById(R.id.vAccountPhoneTv);
		
		
		//个性化
		findViewById(R.id.vPersonalityLayout).setOnClickListener(this);
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(UserPreference.getHotelName(this));
		
		findViewById(R.id.login_button).setOnClickListener(this);
		View logView = findViewById(R.id.setting_log_view);
		logView.setOnClickListener(this);
		//日志查看需要判断权限
		if (!PrivilegeUtils.isPriviged("HotelInfo")) {
			logView.setEnabled(false);			
			findViewById(R.id.setting_log_title).setEnabled(false);
			logView.setOnClickListener(null);
		}
		findViewById(R.id.setting_update_view).setOnClickListener(this);
		findViewById(R.id.setting_about_view).setOnClickListener(this);
		  findViewById(R.id.setting_rank_view).setOnClickListener(this);
		findViewById(R.id.setting_msg_center_layout).setOnClickListener(this);
		findViewById(R.id.setting_commodity_order_list_layout).setOnClickListener(this);
		findViewById(R.id.setting_wechat_view).setOnClickListener(this);

		// 我的酒店
		View myHotelView = findViewById(R.id.setting_my_hotel_view);
		myHotelView.setOnClickListener(this);
		TextView titleLable = (TextView) findViewById(R.id.setting_my_hotel_title);
		// Once the WCM read flag is stored, the title's compound drawables are cleared; onClick
		// sets the same flag and clears them when the row is opened.
		if (UserPreference.isWCMRead(this)) {
			titleLable.setCompoundDrawables(null, null, null, null);
			titleLable.invalidate();
		}

		findViewById(R.id.setting_feedback_view).setOnClickListener(this);

		String rank = getIntent().getStringExtra(EXTRA_RANK);
		// The rank name sets both the text and a background colour looked up by that same grade
		// name.
		if (!TextUtils.isEmpty(rank)) {
			TextView rankTV = (TextView) findViewById(R.id.setting_rank_rank);
			rankTV.setText(rank);
			rankTV.setBackgroundColor(RoomStatusUtils.getGradeBackgroundColorByGradeName(rank));
		}
		String point = getIntent().getStringExtra(EXTRA_POINT);
		// A point extra of "120" is shown as "120" followed by the point string resource.
		if (!TextUtils.isEmpty(point)) {
			TextView rankTV = (TextView) findViewById(R.id.setting_rank_point);
			rankTV.setText(point + getString(R.string.point));
		}

		// Not cancelable, so the user cannot close it while the update check runs; only callback
		// dismisses it.
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setText(getString(R.string.checking_update),MyProgressDialog.ProgressTextPosition.RIGHT);

		UBTMobileAgent.getInstance().startPageView(
				getString(R.string.Pages_settings));

		mDeviceInfoLoader.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		vAccountNameTv.setText(UserPreference.getUserName(mContext));
		mDeviceInfoLoader.execute();
	}

	@Override
	protected boolean needLogin() {
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// 退出
		case R.id.login_button:
			logout();
			break;
		// Passes the shown name and the current mUserPhone, which is still empty if the
		// device-options load has not finished yet.
		case R.id.vAccountLayout: {
			intent = new Intent(this, UserAccountManagerActivity.class);
			intent.putExtra(UserAccountManagerActivity.INTENT_USER_NAME,
					vAccountNameTv.getText().toString());
			intent.putExtra(UserAccountManagerActivity.INTENT_USER_PHONE,
					mUserPhone);
			startActivity(intent);
			break;
		}
		
		
		case R.id.setting_rank_view: {
			intent = new Intent(this, RankActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.setting_commodity_order_list_layout: {
			startActivity(new Intent(this, CommodityOrderListActivity.class));
			break;
		}
		case R.id.setting_msg_center_layout: {
			intent = new Intent(this, MessageCenterActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.setting_log_view: {
			intent = new Intent(this, LogListActivity.class);
			startActivity(intent);
			break;
		}
		
		case R.id.setting_my_hotel_view:
			startActivity(new Intent(this, MyWCMActivity.class));
			// Marks WCM content as read and clears the title's drawables now, so the change shows
			// without recreating the activity.
			UserPreference.setWCMRead(this);
			TextView titleLable = (TextView) findViewById(R.id.setting_my_hotel_title);
			titleLable.setCompoundDrawables(null, null, null, null);
			break;
		case R.id.setting_wechat_view:
			startActivity(new Intent(this, WechatMainActivity.class));
			break;
		case R.id.vPersonalityLayout:
			startActivity(new Intent(this, PersonalitySettingActivity.class));
			break;
		case R.id.setting_update_view:
			// Without a connection it toasts and returns before progressDialog is shown, so no
			// dialog is left open.
			if (!NetworkUtils.isNetworkAvailable(this)) {
				MyToast.show(this, getString(R.string.error_network), Toast.LENGTH_SHORT);
				return;
			}
			
			progressDialog.show();
			UpdateManager updateManager = new UpdateManager(this, callback);
			// Assigned before checkUpdate so callback already holds this manager when the result
			// is delivered.
			callback.update = updateManager;
			updateManager.checkUpdate();
			break;
		case R.id.setting_feedback_view:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.setting_about_view: {
			intent = new Intent(this, AboutusActivity.class);
			startActivity(intent);
			break;
		}
		}
	}

	/**
	 * Exits only after the user confirms, because the cancel button has no listener. On confirm it
	 * clears the stored login for "aPhone", opens LoginActivity and finishes this screen.
	 */
	private void logout() {

		MyAlertDialog.show(this, getString(R.string.home_logout_msg),
				getString(R.string.cancel), null, getString(R.string.exit),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						UserPreference.logout(SystemMgrActivity.this,"aPhone");

						// 跳转到登录
						Intent intent = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent);
						finish();
					}
				});

	}

	@SuppressLint("NewApi")
	private void showDownloadDialog(final VersionInfo updateInfo) {
		final DownloadAlertDialog dialog = new DownloadAlertDialog(this);
		dialog.filenameTextView.setText("pms.apk");
		dialog.downloadPathEditText.setText(UpdateManager.UPDATE_SAVE_FOLDER);
		dialog.setRightButton(getString(android.R.string.ok),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							String saveFolder = dialog.downloadPathEditText
									.getText().toString();
							DownloadManager dowmloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
							DownloadManager.Request req = new DownloadManager.Request(
									Uri.parse(UpdateManager
											.getUpdateAPKUrl(updateInfo)));
							// Downloads are allowed over both mobile and Wi-Fi, and the
							// notification stays visible after completion.
							req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
									| DownloadManager.Request.NETWORK_WIFI);
							req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
							req.setDestinationUri(Uri.parse(saveFolder
									+ "pms.apk"));
							req.setTitle(getString(R.string.app_name)
									+ getString(R.string.update));
							dowmloadManager.enqueue(req);
						} catch (Exception e) {
							MyToast.show(SystemMgrActivity.this,
									getString(R.string.sdcard_not_exist),
									Toast.LENGTH_LONG);
						}
					}
				});
		dialog.show();
	}
}
