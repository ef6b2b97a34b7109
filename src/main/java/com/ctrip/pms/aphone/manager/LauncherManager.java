/*
 * Holds, for the whole process, how the app was opened, plus the push message type and the user,
 * order and hotel IDs that came with that launch, all starting at "0". Callers set the mode and
 * IDs through the setLauncherModeWith* and register* methods. They then call isNeedSwitchAccount
 * and isNeedSwitchHotel to compare those IDs with the ones in UserPreference.
 */
package com.ctrip.pms.aphone.manager;

import android.content.Context;

import com.ctrip.pms.common.preference.UserPreference;

/**
 * App启动模式的管理
 * 
 */
public class LauncherManager {

	public static final int LAUNCHER_MODE_NORMAL = 0;
	public static final int LAUNCHER_MODE_WX = 1;
	public static final int LAUNCHER_MODE_SMS = 2;
	public static final int LAUNCHER_MDOE_PUSH = 3;

	private static LauncherManager instance;

	/**
	 * default mode is 0 -- normal mode; other modes:
	 * 1 -- from wx mode;
	 * 2 -- from sms rmp mode;
	 * 3 -- from push mode;
	 * 
	 */ 
	private int curLauncherMode = LAUNCHER_MODE_NORMAL;

	private String pushMsgType = "0";
	private String pmsUserId = "0";
	private String pmsOrderId = "0";
	private String pmsHotelId = "0";

	/**
	 * Lazily creates the single instance, taking the lock only while it is still null.
	 */
	public static LauncherManager getInstance() {
		if (instance == null) {
			synchronized (LauncherManager.class) {
				if (instance == null) {
					instance = new LauncherManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Resets only the mode; the IDs and push type keep their last registered values.
	 */
	public void clean() {
		this.curLauncherMode = LAUNCHER_MODE_NORMAL;
	}

	public boolean isNormalLauncherMode() {
		return curLauncherMode == LAUNCHER_MODE_NORMAL;
	}

	public void setLauncherModeWithPush() {
		curLauncherMode = LAUNCHER_MDOE_PUSH;
	}

	public boolean isPushLauncherMode() {
		return curLauncherMode == LAUNCHER_MDOE_PUSH;
	}

	public void setLauncherModeWithWx() {
		curLauncherMode = LAUNCHER_MODE_WX;
	}

	public boolean isWxLauncherMode() {
		return curLauncherMode == LAUNCHER_MODE_WX;
	}

	public void setLauncherModeWithSms() {
		curLauncherMode = LAUNCHER_MODE_SMS;
	}

	public boolean isSmsLauncherMode() {
		return curLauncherMode == LAUNCHER_MODE_SMS;
	}

	/**
	 * True only when the mode is neither normal nor SMS and the registered user ID is null or
	 * differs from the stored one. In push mode with pmsUserId "12" and a stored "34", this
	 * returns true; in SMS mode it is false whatever the IDs.
	 */
	public boolean isNeedSwitchAccount(Context context) {
		return !isNormalLauncherMode()
				&& !isSmsLauncherMode()
				&& (pmsUserId == null || !pmsUserId.equals(UserPreference
						.getUserId(context)));
	}

	/**
	 * Uses the same mode test as isNeedSwitchAccount, but compares pmsHotelId with
	 * UserPreference's hotel ID and has no null branch.
	 */
	public boolean isNeedSwitchHotel(Context context) {
		return !isNormalLauncherMode()
				&& !isSmsLauncherMode()
				&& !pmsHotelId.equals(UserPreference.getHotelId(context));
	}

	/**
	 * getters and setters
	 * 
	 */

	public int getCurLauncherMode() {
		return curLauncherMode;
	}

	/**
	 * Accepts any int, so a value outside the four constants also counts as a switching mode in
	 * the checks above.
	 */
	public void registermCurOpenMode(int mCurOpenMode) {
		this.curLauncherMode = mCurOpenMode;
	}

	public String getPmsUserId() {
		return pmsUserId;
	}

	public void registerPmsUserId(String pmsUserId) {
		this.pmsUserId = pmsUserId;
	}

	public String getPmsOrderId() {
		return pmsOrderId;
	}

	public void registerPmsOrderId(String pmsOrderId) {
		this.pmsOrderId = pmsOrderId;
	}

	public String getPmsHotelId() {
		return pmsHotelId;
	}

	public void registerPmsHotelId(String pmsHotelId) {
		this.pmsHotelId = pmsHotelId;
	}

	public String getPushMsgType() {
		return pushMsgType;
	}

	public void registerPushMsgType(String pushMsgType) {
		this.pushMsgType = pushMsgType;
	}

}
