/*
 * Base activity for the app. It registers a receiver for download broadcasts on each resume,
 * passes resume and pause to the push and analytics SDKs, and records every created activity in
 * ActivityManager. Subclasses set needLocation, showNotice and the static hasNewVersion before
 * calling super.onCreate, because showUpdateNotice reads them there. The static flags are shared
 * by all activities.
 */
package com.nornetec.android.srm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import cn.jpush.android.api.JPushInterface;

import com.nornetec.android.srm.dialog.DialogFactory;
import com.nornetec.android.srm.utils.ActivityManager;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.DataStore;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {

    /**
     * 是否显示升级上
     * true表示 已显示升级信息
     * false 表示未显示升级信息
     */
    protected static boolean hasUpdateShow = false;
    protected static boolean hasNewVersion = false;
    protected DownloadActionBroadcast broadcast = new DownloadActionBroadcast();
    private IntentFilter filter;
    /**
     * 该activity 是否需要经纬度,默认为true
     */
    protected boolean needLocation = true;
    /**
     * 是否需要显示更新信息,默认为true
     */
    protected boolean showNotice = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hasUpdateShow is taken from the launching intent's HAS_NEW_VERSION extra and is false
        // when the extra is absent. showUpdateNotice may then set it to true.
        hasUpdateShow = getIntent().getBooleanExtra(Constant.HAS_NEW_VERSION, false);
        filter = new IntentFilter();
        filter.addAction("com.nornetec.android.srm.APP_DOWNLOAD_DONE");
        filter.addAction("com.nornetec.android.srm.APP_DOWNLOAD_ERROR");
        filter.addAction("com.nornetec.android.srm.MODULE_DOWNLOAD_DONE");
        filter.addAction("com.nornetec.android.srm_MODULE_DOWNLOAD_ERROR");
        // This call must come after subclasses have assigned their fields.
        showUpdateNotice();
        ActivityManager.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume. onStop's try/catch absorbs the exception that
        // unregisterReceiver throws for a receiver that is not registered.
        registerReceiver(broadcast, filter);
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try{
            unregisterReceiver(broadcast);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 显示更新弹窗提示信息
     */
    private void showUpdateNotice() {
        // When both flags are true, the stored new-module flag is reset to "0" and the saved
        // version info is cleared, so BootActivity.hasUpdate no longer finds the "1" it checks
        // for.
        if (showNotice && hasNewVersion) {
            hasUpdateShow = true;
            DataStore.saveString(Constant.NEW_MODULE_FLAG, "0", this);
            DataStore.saveString(Constant.NEW_MODULE_VERSION_INFO, "", this);
        }
    }

    /**
     * Only MODULE_DOWNLOAD_DONE does any work. It shows a dialog on this activity, which is
     * skipped while the activity is finishing.
     */
    private class DownloadActionBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.nornetec.android.srm.APP_DOWNLOAD_DONE".equals(intent.getAction())) {
            } else if ("com.nornetec.android.srm.APP_DOWNLOAD_ERROR".equals(intent.getAction())) {
            } else if ("com.nornetec.android.srm_MODULE_DOWNLOAD_ERROR".equals(intent.getAction())) {
            } else if ("com.nornetec.android.srm.MODULE_DOWNLOAD_DONE".equals(intent.getAction())) {
                if (!isFinishing()) {
                    new DialogFactory(BaseActivity.this).showDialog("升级完毕", "知道了", "新的内容已经下载完毕，下次启动会自动安装");
                }

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button finishes this activity. Other items get the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }
}
