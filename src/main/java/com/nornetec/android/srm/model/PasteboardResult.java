/*
 * Holds a pasteboard operation result string under a responseData field.
 */
package com.nornetec.android.srm.model;

public class PasteboardResult {
    public static class PasteboardInfo{
        public String result;
    }
    public PasteboardInfo responseData;

}
