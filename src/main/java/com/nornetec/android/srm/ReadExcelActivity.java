package com.nornetec.android.srm;

/**
 * 查看excel文件
 */
public class ReadExcelActivity extends WebActivity {
}
