/*
 * Static view helpers: a click debouncer whose last-accepted time is shared by every caller, plus
 * methods that set a view's enabled, clickable and focusable flags together.
 */
package com.ctrip.pms.common.utils;

import android.view.View;

public class ViewUtils {
	private static long lastClickTime;

	public static synchronized boolean isFastClick() {
		long time = System.currentTimeMillis();
		// A click within 500 ms of the last accepted one reports true without moving the
		// timestamp, so rapid taps never extend the window.
		if ( time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

    public static void disable(final View view, int enableColor, int disableColor){
        view.setEnabled(false);
        view.setClickable(false);
        view.setFocusable(false);
    }
    public static void enable(final View view, int enableColor, int disableColor){
        view.setEnabled(true);
        view.setClickable(true);
        view.setFocusable(true);
    }
}
