/*
 * Splash screen that routes all navigation through numbered Handler messages. onCreate posts 2,
 * which runs hasUpdate. If no pending module update is found, it starts the server version check
 * and schedules 0 after delayTime as a fallback. Message 0 opens the boot flow through
 * QTools.openBoot. Message 3 opens UpdateActivity when a stored module file exists. Message 1
 * opens UpdateActivity in a new task. The version response either cancels the pending 0, when
 * UpdateHelper takes over, or reschedules it so the splash lasts at least 4000 ms.
 * getBackgroundImg runs alongside and only downloads and records a background image file.
 */
package com.nornetec.android.srm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nornetec.android.srm.model.BackgroundParam;
import com.nornetec.android.srm.model.BackgroundResult;
import com.nornetec.android.srm.network.RequestUtils;
import com.nornetec.android.srm.update.UpdateActivity;
import com.nornetec.android.srm.update.UpdateHelper;
import com.nornetec.android.srm.update.VersionDataParam;
import com.nornetec.android.srm.update.VersionDataResult;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.QTools;
import com.windmill.Windmill;
import com.windmill.callback.Callback;
import com.windmill.callback.FileCallBack;
import com.windmill.response.WindmillResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BootActivity extends BaseActivity {

    /**
     * Delay in ms before message 0 or 3 is handled once hasUpdate or the version check has
     * decided.
     */
    private long delayTime = 3000;
    /**
     * The no-argument Handler binds to the thread that creates it, here the main thread, so
     * messages sent from hasUpdate's worker thread are handled on the UI thread. Sending all steps
     * as messages lets a later decision cancel a pending 0 with removeMessages(0).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent();
            switch (msg.what) {
                case 0:
                    QTools.openBoot(BootActivity.this);
                    finish();
                    break;
                case 1:
                    finish();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(BootActivity.this, UpdateActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case 2:
                    // hasUpdate returns true once it has scheduled 3 or started the module-update
                    // thread. Only otherwise is the server asked. The fallback 0 is still
                    // delivered if the request fails or the result is null.
                    if (!hasUpdate()) {
                        checkUpdate();
                        handler.sendEmptyMessageDelayed(0, delayTime);
                    }
                    break;
                case 3:
                    // Looks up a file name stored under the current module version key, the same
                    // key-to-file-name shape that getBackgroundImg writes. With no entry, or no
                    // such file under the store path, it falls back to openBoot.
                    String path = DataStore.getString(QTools.getModuleVersion(BootActivity.this), BootActivity.this);
                    if (TextUtils.isEmpty(path)) {
                        QTools.openBoot(BootActivity.this);
                        finish();
                    } else {
                        File file = new File(QTools.getStorePath(BootActivity.this) + path);
                        if (file.exists()) {
                            Intent intent1 = new Intent();
                            intent1.setClass(BootActivity.this, UpdateActivity.class);
                            intent1.putExtra("showFlag", true);
                            startActivity(intent1);
                            finish();
                        } else {
                            QTools.openBoot(BootActivity.this);
                            finish();
                        }
                    }

                    break;
            }

        }
    };
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are set before super.onCreate because BaseActivity.onCreate calls
        // showUpdateNotice. With showNotice false, that call does nothing for this screen.
        showNotice = false;
        needLocation = false;
        hasNewVersion = false;
        super.onCreate(savedInstanceState);
        // Overrides the value BaseActivity read from the intent extra.
        hasUpdateShow = false;
        setContentView(R.layout.activity_boot_layout);
        UpdateHelper.resetData();
        // Baseline for the minimum splash time applied in checkUpdate's success callback.
        startTime = SystemClock.elapsedRealtime();
        handler.sendEmptyMessage(2);
        getBackgroundImg();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Passed to UpdateHelper.getUpdateMode. choice continues to the boot flow 200 ms later, and
     * cancel does nothing here.
     */
    public class MyUpdateChoiceListener implements UpdateHelper.UpdateChoiceListener {

        @Override
        public void choice() {
            handler.sendEmptyMessageDelayed(0, 200);
        }


        @Override
        public void cancel() {
        }
    }

    private VersionDataResult versionResult;

    /**
     * 请求版本是否升级
     */
    private void checkUpdate() {
        VersionDataParam param = new VersionDataParam();
        // A cached VERSION_INFO supplies the module version, otherwise the locally derived one is
        // used. appVersion is "1000" in both branches.
        VersionDataResult result = (VersionDataResult) DataStore.getData(Constant.VERSION_INFO, VersionDataResult.class, BootActivity.this);
        if (result != null) {
            param.moduleVersion = result.moduleVersion;
            param.appVersion = "1000";
        } else {
            param.moduleVersion = QTools.getLocalModuleVersin(BootActivity.this);
            param.appVersion = "1000";
        }
        Map<String, String> params = new HashMap<String, String>();
        String data = new Gson().toJson(param);
        params.put("param", data);
        LogTools.printNetRequest("URL : " + QTools.getBaseUrl(BootActivity.this) + "/v2/m/api/version/info");
        LogTools.printNetRequest("参数 : param=" + data);
        // The same JSON is sent twice: as the "param" form field and as the query string built by
        // RequestUtils.getParamString.
        Windmill.post(BootActivity.this, QTools.getBaseUrl(BootActivity.this) + "/v2/m/api/version/info" + RequestUtils.getParamString(param))
                .params(params)
                .build()
                .execute(new Callback<VersionDataResult>() {
                    @Override
                    public void onSuccess(VersionDataResult versionDataResult) {
                        LogTools.printNetRequest("返回 : success! " + QTools.getBaseUrl(BootActivity.this) + "/v2/m/api/version/info");
                        // Results that arrive after the activity began finishing are dropped.
                        if (!isFinishing()) {
                            versionResult = versionDataResult;
                            if (versionResult != null) {
                                // When getUpdateMode returns true, the pending 0 is removed and
                                // nothing is rescheduled here. Navigation is then left to the
                                // update flow or MyUpdateChoiceListener.
                                boolean breakFlag = UpdateHelper.getUpdateMode(versionResult, BootActivity.this, new MyUpdateChoiceListener(), false);
                                if (breakFlag) {
                                    handler.removeMessages(0);
                                } else {
                                    handler.removeMessages(0);
                                    long time = SystemClock.elapsedRealtime();
                                    // Keeps the splash up at least 4000 ms after onCreate. For
                                    // example, a response at 1500 ms sends 0 after 2500 ms more,
                                    // and a response at 4200 ms sends it at once.
                                    if (time - startTime >= 4000) {
                                        handler.sendEmptyMessage(0);
                                    } else {
                                        handler.sendEmptyMessageDelayed(0, 4000 - (time - startTime));
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public VersionDataResult parseResponse(WindmillResponse response) throws Exception {
                        // getString throws JSONException when the body has no "data" field.
                        // Otherwise that string is deserialized with Gson.
                        JSONObject jo = new JSONObject(response.httpResponse.body().string());
                        String data = jo.getString("data");
                        VersionDataResult versionInfo = new Gson().fromJson(data, VersionDataResult.class);
                        return versionInfo;
                    }

                    @Override
                    public void onError() {
                        // Only logs. The 0 scheduled in message 2 still fires, so the boot flow
                        // opens after delayTime.
                        LogTools.printNetRequest("返回 : error! " + QTools.getBaseUrl(BootActivity.this) + "/v2/m/api/version/info");
                    }
                });
    }

    /**
     * Returns true when it has taken over navigation. A stored "1" flag together with saved module
     * info starts a worker thread that applies the local module update and then sends 3 or 0.
     * Otherwise, a new module flagged by the app or by HAS_NEW_FUNCTION sends 3 directly, after
     * clearing both markers so the next start does not repeat it.
     */
    private boolean hasUpdate() {
        boolean flag = true;
        final VersionDataResult versionResult = (VersionDataResult) DataStore.getData(Constant.NEW_MODULE_VERSION_INFO, VersionDataResult.class, this);
        String moduleFlag = DataStore.getString(Constant.NEW_MODULE_FLAG, "0", this);
        if ("1".equals(moduleFlag) && versionResult != null) {


            handler.removeMessages(0);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BootActivity.this.versionResult = (VersionDataResult) DataStore.getData(Constant.NEW_MODULE_VERSION_INFO, VersionDataResult.class, BootActivity.this);
                    UpdateHelper helper = new UpdateHelper(BootActivity.this);
                    // hasNewVersion is BaseActivity's static flag, so showUpdateNotice in
                    // activities created afterwards sees this result.
                    hasNewVersion = helper.upDateLocalModule();
                    if (hasNewVersion) {
                        handler.sendEmptyMessageDelayed(3, delayTime);
                    } else {
                        handler.sendEmptyMessageDelayed(0, delayTime);
                    }
                }
            }).start();
        } else if (SrmApplication.hasNewModuleWithApp || DataStore.getString(Constant.HAS_NEW_FUNCTION, "0", this).equals("1")) {
            handler.removeMessages(0);
            SrmApplication.hasNewModuleWithApp = false;
            DataStore.saveString(Constant.HAS_NEW_FUNCTION, "0", this);
            handler.sendEmptyMessageDelayed(3, delayTime);
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * 获取闪屏背景图片
     */
    private void getBackgroundImg() {
        BackgroundParam param = new BackgroundParam();
        param.moduleVersion = QTools.getModuleVersion(this);
        // The requested image size is fixed.
        param.size = "1920x1080";
        param.deviceId = QTools.getDeviceId(this);
        LogTools.printNetRequest("URL : " + QTools.getBaseUrl(BootActivity.this) + "/v2/m/api/config/backgroundImg");
        LogTools.printNetRequest("参数 : " + RequestUtils.getParamString(param));
        Windmill.post(BootActivity.this, QTools.getBaseUrl(BootActivity.this) + "/v2/m/api/config/backgroundImg" + RequestUtils.getParamString(param))
                .build()
                .execute(new Callback<BackgroundResult>() {
                    @Override
                    public BackgroundResult parseResponse(WindmillResponse response) throws Exception {
                        JSONObject jo = new JSONObject(response.httpResponse.body().string());
                        String data = jo.getString("data");
                        BackgroundResult backgroundResult = new Gson().fromJson(data, BackgroundResult.class);
                        return backgroundResult;
                    }

                    @Override
                    public void onSuccess(final BackgroundResult backgroundResult) {
                        LogTools.printNetRequest("返回 : success! " + QTools.getBaseUrl(BootActivity.this) + "/v2/m/api/config/backgroundImg");
                        if (backgroundResult == null || TextUtils.isEmpty(backgroundResult.url)) {
                            return;
                        }
                        // Removing every slash gives a flat file name, so "/img/bg.png" becomes
                        // "imgbg.png".
                        final String fileName = backgroundResult.url.replace("/", "");
                        File file = new File(QTools.getStorePath(BootActivity.this) + fileName);
                        // An existing file is reused without a download. In both paths, the
                        // mapping from module version to file name is saved only once the file is
                        // on disk.
                        if (file.exists()) {
                            DataStore.saveString(backgroundResult.moduleVersion, fileName, BootActivity.this);
                        } else {
                            LogTools.printNetRequest("URL : " + backgroundResult.url);
                            Windmill.post(BootActivity.this, backgroundResult.url)
                                    .build()
                                    .execute(new FileCallBack(QTools.getStorePath(BootActivity.this), fileName) {
                                        @Override
                                        public void onError() {
                                            // A failed download saves no mapping, so message 3
                                            // finds no entry for that module version.
                                            LogTools.printNetRequest("返回 : error! " + backgroundResult.url);
                                        }

                                        @Override
                                        public void onSuccess(File response) {
                                            LogTools.printNetRequest("返回 : success! " + backgroundResult.url);
                                            DataStore.saveString(backgroundResult.moduleVersion, fileName, BootActivity.this);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError() {
                        LogTools.printNetRequest("返回 : error! " + QTools.getBaseUrl(BootActivity.this) + "/v2/m/api/config/backgroundImg");
                    }
                });
    }


}
