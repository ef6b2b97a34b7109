/*
 * Keeps per-user settings in the "user_preference" shared-preferences file: a room-view flag and
 * an order id and user id saved for a later page jump. It also performs logout. Logout pulls the
 * auth entry out of the stored cookie string and sends a logoff request for it on a background
 * thread. It then clears the cookie, the password, the cached hotel list, open activities, the
 * incoming-call service, stored call records, the call-info update time and launcher state.
 */
package com.ctrip.pms.common.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ctrip.pms.aphone.MyApplication;
import com.ctrip.pms.aphone.manager.LauncherManager;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.call.IncomingCallService;
import com.ctrip.pms.common.api.LoginApi;
import com.ctrip.pms.common.db.PMSDBHelper;
import com.ctrip.pms.common.utils.SharedPreferencesUtils;

public class UserPreference extends AppPreference {

	private static final String file_name = "user_preference";

	private static final String cache_isRoom2D="isRoom2D";

	private static final String cache_jumpOrderId = "jumpOrderId";
	private static final String cache_jumpUserId = "jumpUserId";

	public static boolean isRoomType2D(Context ctx){
		// Returns true when the flag has never been saved.
		return SharedPreferencesUtils.getBoolean(ctx, file_name, cache_isRoom2D, true);
	}

	public static void setRoomType2D(Context ctx, boolean isRoom2D){
		SharedPreferencesUtils.putBoolean(ctx, file_name, cache_isRoom2D, isRoom2D);
	}

	public static void saveJumpOrderId(Context ctx, String orderId){
		SharedPreferencesUtils.putString(ctx, file_name, cache_jumpOrderId, orderId);
	}

	public static void saveJumpUserId(Context ctx, String userId){
		SharedPreferencesUtils.putString(ctx, file_name, cache_jumpUserId, userId);
	}

	public static String getJumpOrderId(Context ctx){
		// Returns an empty string when no order id has been saved.
		return SharedPreferencesUtils.getString(ctx, file_name, cache_jumpOrderId, "");
	}

	public static String getJumpUserId(Context ctx){
		return SharedPreferencesUtils.getString(ctx, file_name, cache_jumpUserId, "");
	}

	public static void logout(final Activity activity, final String platform) {
		String logoutCookie = getCookie(activity);
		if (logoutCookie != null) {
			// Each comma-separated piece is cut at its first ';'; then ':' becomes '=' and quotes
			// and '{' are removed. For example, {".ASPXMOBILEAPIFORMSAUTH":"abc";path=/ becomes
			// .ASPXMOBILEAPIFORMSAUTH=abc. If no piece matches, the whole original string is sent,
			// and if several match, the last one wins.
			String[] cookie = logoutCookie.split(",");
			for (int i = 0; i < cookie.length; i++) {
				cookie[i] = cookie[i].split(";")[0];
				cookie[i] = cookie[i].replaceAll(":", "=");
				cookie[i] = cookie[i].replaceAll("\"", "");
				cookie[i] = cookie[i].replaceAll("\\{", "");
				if (cookie[i].startsWith(".ASPXMOBILEAPIFORMSAUTH")) {
					logoutCookie = cookie[i];
				}
			}
			// The anonymous thread can only capture a final local, and logoutCookie is reassigned
			// in the loop.
			final String logoutCookieFinal = logoutCookie;
			Log.i("UserPreference", "cookie length:" + logoutCookie.length());
			// The network call runs off the calling thread, and the local cleanup below does not
			// wait for it.
			new Thread() {
				public void run() {
					LoginApi.logoff(activity.getApplicationContext(),
							logoutCookieFinal, platform);
				};

			}.start();
		}

		// The local state is cleared whether or not a cookie existed.
		setCookie(activity, null);
		setPassword(activity, null);
		MyApplication.hotelList.clear();
		BaseActivity.closeAll();

		activity.stopService(new Intent(activity, IncomingCallService.class));

		PMSDBHelper.getinstance(activity).clearCallInfo();

		setCallInfoLastUpdateTime(activity, null);

		LauncherManager.getInstance().clean();
	}

}
