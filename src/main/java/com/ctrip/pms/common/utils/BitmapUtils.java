/*
 * Turns a bitmap into Base64 text of its JPEG bytes at top quality; the DEFAULT flag inserts a
 * line break every 76 characters.
 */
package com.ctrip.pms.common.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	/**
	 * 图片转成Base64字符串(JPEG)
	 */
	public static String bitmaptoString(Bitmap bitmap) {
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}
}
