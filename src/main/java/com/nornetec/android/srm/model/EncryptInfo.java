/*
 * Holds one encrypted string nested inside a responseData field.
 */
package com.nornetec.android.srm.model;

public class EncryptInfo {
    public static class Encrypt{
        public String encryptString;
    }
    public Encrypt responseData;
}
