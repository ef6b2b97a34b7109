// Stand-in for the JPush Android SDK's cn.jpush.android.api.JPushInterface: no push service is reached.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setDebugMode(boolean debugEnabled) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAlias(Context context, int sequence, String alias) {
	}

	public static void stopPush(Context context) {
	}

	public static void resumePush(Context context) {
	}
}
