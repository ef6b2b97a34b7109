/*
 * Shows a toast for the given text or string resource, and does nothing when the context is null,
 * so callers need no null check of their own.
 */
package com.ctrip.pms.common.views;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

	public static void show(Context context, CharSequence text, int duration) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, text, duration).show();
	}

	public static void show(Context context, int resId, int duration) {
		if (context == null) {
			return;
		}
		show(context, context.getText(resId), duration);
	}
}
