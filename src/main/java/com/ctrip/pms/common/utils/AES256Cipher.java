/*
 * Encrypts a UTF-8 string with AES in CBC mode under a key built from the given string, and
 * returns the ciphertext as single-line Base64.
 */
package com.ctrip.pms.common.utils;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {

	private static final byte[] IV = new byte[16];

	/**
	 * AES-256/CBC/PKCS5Padding 加密, 结果 Base64
	 * @param str 明文
	 * @param key 密钥, 不足32字节补0, 超出截断
	 */
	public static String aesEncrypt(String str, String key) throws Exception {
		// The copy always yields 32 bytes, so AES-256 is used. Truncation works on bytes, so a
		// long key can be cut in the middle of a multi-byte character.
		byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 32);
		SecretKeySpec newKey = new SecretKeySpec(keyBytes, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, newKey, new IvParameterSpec(IV));
		byte[] encrypted = cipher.doFinal(str.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
