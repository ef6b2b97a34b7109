/*
 * Stand-in part of the PMS back-end replacement: the counterpart of the app's AES256Cipher.aesEncrypt
 * (AES/CBC/PKCS5Padding; key = the key string's UTF-8 bytes padded with zeros or cut to 32 bytes; IV = 16 zero
 * bytes; Base64 without line breaks).
 */
package com.ctrip.pms.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PmsCrypto {

    /** The key LoginApi.logon passes to AES256Cipher.aesEncrypt. */
    public static final String KEY = "AES_KEY_PLACEHOLDER";

    public static String decrypt(String base64) throws Exception {
        byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(base64));
        return new String(plain, StandardCharsets.UTF_8);
    }

    public static String encrypt(String text) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = Arrays.copyOf(KEY.getBytes(StandardCharsets.UTF_8), 32);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher;
    }
}
