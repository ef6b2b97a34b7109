/*
 * Produces visitor identifiers: either a plain UUID string, or one read from DispatcherContext
 * config under "UBT_UUID" that is generated when blank and, only in the main process, saved back
 * and announced by a delayed new-visitor trace.
 */
package com.ctrip.ubt.mobile.util;

import android.content.Context;
import android.os.Handler;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.eaio.uuid.UUID;

public class UUIDUtil {
	private static final String LOG_TAG = "UBTMobileAgent-" + UUIDUtil.class.getSimpleName();

	/**
	 * DO NOT init this
	 */
	private UUIDUtil() {
	}

	/**
	 * 生成UUID
	 */
	public static String generateUUID() {
		UUID uuid = new UUID();
		return uuid.toString();
	}
	
	/**
	 * 生成并且保存UUID
	 */
	public static String generateAndSaveUUID(Context context, boolean runInMainProcess) {
		String uuid = DispatcherContext.getInstance().getConfigString("UBT_UUID", "");
		if (uuid == null || uuid.trim().length() <= 0) {
			try {
				UUID uid = new UUID(context);
				// Dashes are removed and letters upper-cased; the fallback does the same, so its
				// 36-character random UUID becomes 32 characters.
				uuid = uid.toString().replaceAll("-", "").toUpperCase();
			} catch (Throwable t) {
			    LogCatUtil.e(LOG_TAG, t.getMessage());
				java.util.UUID tmpUuid = java.util.UUID.randomUUID();
				uuid = tmpUuid.toString().replaceAll("-", "").toUpperCase();
			} finally {
			    // Outside the main process the new value is returned but not stored, so each such
			    // call generates a fresh one.
			    if (runInMainProcess) {
			        sendNewVidTrace(context);
	                DispatcherContext.getInstance().updateConfig("UBT_UUID", uuid);
			    }
			}
		}
		return uuid;
	}
	
	public static void sendNewVidTrace(Context context) {
	    /** 6 秒后发送 **/
        try {
            // The Runnable is posted to the main looper, so the trace runs on the main thread; a
            // failure here is only logged.
            Handler handler = new Handler(context.getMainLooper());
            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    UBTMobileAgent.getInstance().trace("fx.ubt.mobile.visitor.new", null);
                }
            }, 6000);
        } catch (Throwable e) {
            LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
        }
	}
}
