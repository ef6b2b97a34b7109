package com.nornetec.android.srm;

/**
 * 查看word文件
 */
public class ReadWordActivity extends WebActivity {
}
