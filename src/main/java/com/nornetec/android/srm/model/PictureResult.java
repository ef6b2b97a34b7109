/*
 * Holds picture data as a string under a responseData field.
 */
package com.nornetec.android.srm.model;

public class PictureResult {

    public static class Picture{
        public String data;
    }
    public Picture responseData;

}
