// Stand-in for Baidu Push's com.baidu.android.pushservice.PushSettings: does nothing.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

	public static void enableDebugMode(Context context, boolean debugEnabled) {
	}
}
