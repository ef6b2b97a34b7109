/*
 * Application entry point that, at process start, records the screen size and prepares the PMS
 * folder on external storage, storing the values in static Env fields for later use.
 */
package com.ctrip.pms.common;

import android.content.Context;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ctrip.pms.common.utils.Env;

import java.io.File;

public class CommomApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
	    initEnv();
    }

    //region 加载运行环境
    private void initEnv() {
        initScreenParam();
    }

    private void initScreenParam() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        // The values are read from the default display once, so later rotation or size changes are
        // not reflected in Env.
        wm.getDefaultDisplay().getMetrics(dm);
        Env.ScreenWidth = dm.widthPixels;
        Env.ScreenHeight = dm.heightPixels;

        // With external storage at, say, /sdcard, this gives /sdcard/PMS, and below it
        // /sdcard/PMS/pms.apk and /sdcard/PMS/shareimg.png.
        Env.PmsDirPath = Environment.getExternalStorageDirectory().getPath() + "/PMS";
        if (!new File(Env.PmsDirPath).exists()) {
            new File(Env.PmsDirPath).mkdir();
        }
        Env.NewApkFilePath = Env.PmsDirPath + "/pms.apk";
        Env.ShareImg_AirCheck_FilePath = Env.PmsDirPath + "/shareimg.png";
    }
    //endregion
}
