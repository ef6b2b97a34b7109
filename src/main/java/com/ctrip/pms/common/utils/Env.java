/*
 * Holds shared storage paths and screen dimensions as static fields.
 */
package com.ctrip.pms.common.utils;

public class Env {
	public static String PmsDirPath;
	public static int ScreenWidth, ScreenHeight;
	public static String ShareImg_AirCheck_FilePath;
	public static String NewApkFilePath;
}
