/*
 * Holds the value of the most recent onReceiveValue call; getResult returns null until one has
 * arrived.
 */
package com.nornetec.android.srm.utils;

import android.webkit.ValueCallback;

/**
 * 保存js执行的返回值
 */
public class JavascriptCallback implements ValueCallback<String> {

    private String result;

    @Override
    public void onReceiveValue(String value) {
        result = value;
    }

    public String getResult() {
        return result;
    }
}
