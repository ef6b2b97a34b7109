// Stand-in for ctrip.android.pushsdk.xmpush.XmPushAdapter, the Xiaomi push adapter: does nothing.
package ctrip.android.pushsdk.xmpush;

import android.content.Context;

public class XmPushAdapter {

	public static void init(Context context, String clientId) {
	}
}
