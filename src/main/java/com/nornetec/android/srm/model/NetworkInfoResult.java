/*
 * Holds a network type string nested under a responseData field.
 */
package com.nornetec.android.srm.model;

public class NetworkInfoResult {
    public static  class NetworkInfo{
        public String networkType;
    }
    public NetworkInfo responseData;
}
