/*
 * Wraps android.util.Log with a level filter and an automatic tag that names the calling class,
 * method and line. Null messages are logged as "no message".
 */
package com.ctrip.pms.common.utils;

import android.util.Log;

public class LogUtils {

	/**
	 * Log.ASSERT (7) is above Log.ERROR (6), so by default every method here prints nothing.
	 * Setting Log.DEBUG (3) enables d, i, w and e but not v.
	 */
	public static int LOG_LEVEL = Log.ASSERT;

	/**
	 * At this index, 0 is getTag, 1 is the LogUtils level method and 2 is that method's caller. An
	 * extra wrapper layer would shift the tag to the wrong frame.
	 */
	private static final int EXCEPTION_STACK_INDEX = 2;

	public static void v(String msg) {
		if (msg == null) {
			msg = "no message";
		}
		if (Log.VERBOSE >= LOG_LEVEL) {
			Log.v(getTag(), msg);
		}
	}

	public static void d(String msg) {
		if (msg == null) {
			msg = "no message";
		}
		if (Log.DEBUG >= LOG_LEVEL) {
			Log.d(getTag(), msg);
		}
	}

	public static void i(String msg) {
		if (msg == null) {
			msg = "no message";
		}
		if (Log.INFO >= LOG_LEVEL) {
			Log.i(getTag(), msg);
		}
	}

	public static void w(String msg) {
		if (msg == null) {
			msg = "no message";
		}
		if (Log.WARN >= LOG_LEVEL) {
			Log.w(getTag(), msg);
		}
	}

	public static void e(String msg) {
		if (msg == null) {
			msg = "no message";
		}
		if (Log.ERROR >= LOG_LEVEL) {
			String tag = getTag();
			Log.e(tag, msg);
		}
	}

	public static void e(String msg, Throwable tr) {
		if (msg == null) {
			msg = "no message";
		}
		if (Log.ERROR >= LOG_LEVEL) {
			String tag = getTag();
			Log.e(tag, msg, tr);
		}
	}

	private static class LogException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	private static String getTag() {
		String tag = "***";
		try {
			Throwable info = new LogException();
			if (info.getStackTrace() != null
					&& info.getStackTrace().length > EXCEPTION_STACK_INDEX) {
				StackTraceElement stackTraceElement = info.getStackTrace()[EXCEPTION_STACK_INDEX];
				String className = stackTraceElement.getClassName();
				int lastIndexOf = className.lastIndexOf(".");
				if (lastIndexOf > 0) {
					className = className.substring(lastIndexOf + 1);
				}
				// Builds a tag such as OrderActivity_onCreate_42.
				tag = className + "_"
						+ stackTraceElement.getMethodName() + "_"
						+ stackTraceElement.getLineNumber();
			}
		} catch (Throwable ex) {
			// On any failure, the tag stays "***".
			ex.printStackTrace();
		}
		return tag;
	}
}
