/*
 * Encrypts a string with triple DES in ECB mode and returns the ciphertext as single-line Base64.
 */
package com.nornetec.android.srm.utils;

import android.content.Context;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class AESEncryptUtil {

    private static final String KEY = "SRM_3DES_KEY_PLACEHOLDER";

    /**
     * 3DES(ECB,PKCS5Padding)加密后Base64
     */
    public static String encryptThreeDESECB(Context context, String src) throws Exception {
        // DESedeKeySpec uses the first 24 bytes of the key and throws InvalidKeyException if fewer
        // are given.
        DESedeKeySpec spec = new DESedeKeySpec(KEY.getBytes("UTF-8"));
        SecretKey key = SecretKeyFactory.getInstance("DESede").generateSecret(spec);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS5 padding always adds 1 to 8 bytes, so a 5-byte input gives 8 bytes of ciphertext
        // and 12 Base64 characters, while a 16-byte input gives 24 bytes and 32 characters;
        // NO_WRAP keeps line breaks out.
        byte[] data = cipher.doFinal(src.getBytes("UTF-8"));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
