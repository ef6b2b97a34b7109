/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS7 padding under one fixed key,
 * optionally carrying the ciphertext as single-line Base64. Each thread lazily builds its own
 * encrypt and decrypt Cipher and keeps it in a ThreadLocal, because a Cipher instance is not
 * thread-safe. The public methods fetch that instance and call doFinal, which also resets it for
 * the next call on the same thread. Null or empty input returns null without touching any cipher.
 */
package com.ctrip.ubt.mobile.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 使用aes进行加解密，可逆、对称(加密和解密是一对)
 */
public class AESCipherUtil {

	/**
	 * PKCS7 always adds padding, so 5 bytes of input encrypt to 16 bytes and 16 bytes of input
	 * encrypt to 32.
	 */
	private static final String algorithm = "AES/ECB/PKCS7Padding";
	/**
	 * Sixteen key bytes select AES-128; the same bytes must be used to decrypt or the plaintext is
	 * not recovered.
	 */
	private static final byte[] AES_PASSWORD = new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	private static final ThreadLocal<Cipher> encryptCipherLocal = new ThreadLocal<Cipher>();
	private static final ThreadLocal<Cipher> decryptCipherLocal = new ThreadLocal<Cipher>();
	private AESCipherUtil() {
	}
	
	private static Cipher getEncryptCipher() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException{
		Cipher cipher = encryptCipherLocal.get();
		// Only the first call on a thread builds the cipher; if getInstance or init throws,
		// nothing is cached and the next call tries again.
		if(cipher == null){
			SecretKeySpec secretKey = new SecretKeySpec(AES_PASSWORD, "AES");
			cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			encryptCipherLocal.set(cipher);
		}
		return cipher;
	}
	
	private static Cipher getDecryptCipher() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException{
		Cipher cipher = decryptCipherLocal.get();
		if(cipher == null){
			SecretKeySpec secretKey = new SecretKeySpec(AES_PASSWORD, "AES");
			cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			decryptCipherLocal.set(cipher);
		}
		return cipher;
	}

    /**
     * 使用AES加密
     */
    public static byte[] encrypt(byte[] source) throws Throwable {
        byte[] encryptData = null;
        // Empty input returns null rather than a single padding block.
        if (source != null && source.length >= 1) {
            Cipher aes = getEncryptCipher();
            encryptData = aes.doFinal(source);
        }
        return encryptData;
    }

    /**
     * 使用AES加密，并转换成base64字符串
     *
     * @param source 需要用AES加密的原文
     */
    public static String encryptBase64(byte[] source) throws Throwable {
        String encryptData = null;
        if (source != null && source.length >= 1) {
            Cipher aes = getEncryptCipher();
            final byte[] encrytedByte = aes.doFinal(source);
            // NO_WRAP keeps the Base64 output on one line with no line breaks.
            encryptData = Base64.encodeToString(encrytedByte, Base64.NO_WRAP);
        }

        return encryptData;
    }

    /**
     * 使用AES解密
     *
     * @param encryptSource 需要是必须是未通过base64编码的原文
     */
    public static byte[] decrypt(byte[] encryptSource) throws Throwable {
        byte[] decryData = null;
        if (encryptSource != null && encryptSource.length >= 1) {
            Cipher aes = getDecryptCipher();
            decryData = aes.doFinal(encryptSource);
        }
        return decryData;
    }

    /**
     * 先用base64解密，再用AES解密
     *
     * @param encryptBase64 需要是通过base64编码的AES加密的密文
     */
    public static byte[] decryptBase64(String encryptBase64) throws Throwable {
        byte[] decryData = null;
        // A blank or whitespace-only string returns null, but other strings are decoded untrimmed.
        if (encryptBase64 != null && encryptBase64.trim().length() >= 1) {
            byte[] encryptData = Base64.decode(encryptBase64, Base64.NO_WRAP);
            Cipher aes = getDecryptCipher();
            // doFinal throws if the decoded length is not a multiple of 16 or the padding does not
            // check out.
            decryData = aes.doFinal(encryptData);
        }

        return decryData;
    }

}
