/*
 * Bridges JavaScript running in a Crosswalk web view to native features of the hosting
 * WebActivity. Each @JavascriptInterface method receives a JSON params string and a callbackId,
 * does its work through the activity, a system service or a helper class, and, where it answers,
 * serializes a nested responseData object with Gson and hands it to invokeJavascript with the same
 * callbackId. In loadUrl, scanIDCard, encrypt and update, a parse failure is only printed, so the
 * page gets no callback. The module-update path copies a stored hy.zip into the cache directory,
 * unzips it there, records version info and then relaunches the app.
 */
package com.nornetec.android.srm;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nornetec.android.srm.model.DeviceInfo;
import com.nornetec.android.srm.model.DeviceInfoResponse;
import com.nornetec.android.srm.model.EncryptInfo;
import com.nornetec.android.srm.model.ModuleInfoResult;
import com.nornetec.android.srm.model.NetworkInfoResult;
import com.nornetec.android.srm.model.NotificationSettingResult;
import com.nornetec.android.srm.model.PasteboardResult;
import com.nornetec.android.srm.update.UpdateHelper;
import com.nornetec.android.srm.update.VersionDataResult;
import com.nornetec.android.srm.utils.AESEncryptUtil;
import com.nornetec.android.srm.utils.ActivityManager;
import com.nornetec.android.srm.utils.CompressFile;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.JavascriptCallback;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.SharepreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;

import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;

public class HyBirdForActivity extends HyBird {
    /**
     * The activity that every bridge call acts on, kept with its concrete type so WebActivity-only
     * methods such as startCamera and invokeJavascript can be reached.
     */
    private WebActivity mActivity;
    /**
     * Static and public, so one JavascriptCallback is shared by every bridge instance in the
     * process.
     */
    public static JavascriptCallback mJavascriptCallback = new JavascriptCallback();

    /**
     * One process-wide stack of WebActivity instances; Stack synchronizes single calls, but a
     * sequence such as peek then pop is not atomic.
     */
    public static final Stack<WebActivity> mActivityStack = new Stack<WebActivity>();

    /**
     * The activity goes both to HyBird and to the typed field; both refer to the same object.
     */
    public HyBirdForActivity(WebActivity activity) {
        super(activity);
        this.mActivity = activity;
    }

    /**
     * 当前页面重新加载webview
     */
    @JavascriptInterface
    public void reload(String params, String callbackId) {
        LogTools.printJsCallAndroid("reload:" + params);
        // Params and callbackId are ignored and no reply is sent.
        mActivity.reload();
    }

    /**
     * 加载 URL 地址。 {"url":"./daily/today_plan.html"}
     */
    @JavascriptInterface
    public void loadUrl(String params, String callbackId) {
        try {
            LogTools.printJsCallAndroid("loadUrl:" + params);
            JSONObject json = new JSONObject(params);
            // With the documented input the relative path "./daily/today_plan.html" is passed
            // unchanged to the activity; a missing "url" key throws JSONException and nothing
            // loads.
            String url = json.getString("url");
            mActivity.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 开启相机
     */
    @JavascriptInterface
    public void openCamera(String params, String callbackId) {
        LogTools.printJsCallAndroid("openCamera:" + params);
        // Only the callbackId is forwarded, so the activity can answer once a camera result
        // exists; this method sends nothing itself.
        mActivity.startCamera(callbackId);
    }

    /**
     * 获取相册或者图库
     */
    @JavascriptInterface
    public void chooseImage(String params, String callbackId) {
        LogTools.printJsCallAndroid("chooseImage:" + params);
        mActivity.choosePicture(callbackId);
    }


    @JavascriptInterface
    public void scanIDCard(String params, String callbackId) {
        try {
            LogTools.printJsCallAndroid("scanIDCard:" + params);
            JSONObject json = new JSONObject(params);
            // pageType is required; without it the exception is printed and scanning never starts.
            String pageType = json.getString("pageType");
            mActivity.scanIDCard(pageType, callbackId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * {
     * "responseData": {
     * "deviceId": "xxxxxxxxxxxxxxxx",
     * "appVersion":"1.1.2",
     * "moduleVersion":"1.1.0",
     * "osVersion":"19",
     * "model":"xiao mi",
     * //(手机设备型号)
     * "size":"1440*768"
     * "dpi":123.2//(像素密度dpi)
     * }
     * }
     */
    @JavascriptInterface
    public void getDeviceInfo(String params, String callbackId) {
        try {

            LogTools.printJsCallAndroid("getDeviceInfo:" + params);

            // Gson emits {"responseData":{...}} using DeviceInfo field names; if any QTools getter
            // throws, the remaining fields are skipped and no callback fires.
            DeviceInfoResponse deviceInfoResponse = new DeviceInfoResponse();
            deviceInfoResponse.responseData = new DeviceInfo();
            deviceInfoResponse.responseData.deviceId = QTools.getDeviceId(mActivity);
            deviceInfoResponse.responseData.appVersion = QTools.getAppVersion(mActivity);
            deviceInfoResponse.responseData.moduleVersion = QTools.getModuleVersion(mActivity);
            deviceInfoResponse.responseData.osVersion = QTools.getOSVersion();
            deviceInfoResponse.responseData.model = QTools.getModel();
            deviceInfoResponse.responseData.size = QTools.getSize(mActivity);
            deviceInfoResponse.responseData.dpi = QTools.getDpi(mActivity);

            Gson gson = new Gson();
            String result = gson.toJson(deviceInfoResponse);
            mActivity.invokeJavascript(callbackId, result);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * 返回登录时保存的用户信息
     */
    @JavascriptInterface
    public void getUserInfo(String params, String callbackId) {
        try {
            LogTools.printJsCallAndroid("getUserInfo:" + params);
            // The stored string is returned as is, not wrapped in responseData, and no default is
            // supplied for a missing key.
            String userInfo = SharepreferenceManager.getString(mActivity, "userInfo");
            mActivity.invokeJavascript(callbackId, userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * {
                "responseData": {
                    "setting": "yes/no" (选)开启关闭消息推送状态
                }
            }*/
    @JavascriptInterface
    public void getNotificationSetting(String params, String callbackId) {
        try {
            LogTools.printJsCallAndroid("getNotificationSetting:" + params);
            // Falls back to "yes" when nothing was ever saved, so push counts as enabled until a
            // value is stored.
            String settingString = SharepreferenceManager.getString(mActivity, "open_jpush", "yes");

            NotificationSettingResult notificationSettingResult = new NotificationSettingResult();
            notificationSettingResult.responseData = new NotificationSettingResult.NotificationSetting();
            notificationSettingResult.responseData.setting = settingString;

            Gson gson = new Gson();
            String result = gson.toJson(notificationSettingResult);
            mActivity.invokeJavascript(callbackId, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取网络类型 成功回调返回
     * {
     * "responseData": {
     * "networkType":"wifi/wan/notReachable"
     * }
     * }
     */
    @JavascriptInterface
    public void getNetType(String params, String callbackId) {
        try {
            LogTools.printJsCallAndroid("getNetType:" + params);
            String network = "";
            // No active network or not connected gives "notReachable", connected Wi-Fi gives
            // "wifi", and any other connected type, for example mobile data, gives "wan".
            ConnectivityManager mConnectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo == null || !mNetworkInfo.isConnected()) {
                network = "notReachable";
            } else
                network = mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "wan";

            NetworkInfoResult networkInfoResult = new NetworkInfoResult();
            networkInfoResult.responseData = new NetworkInfoResult.NetworkInfo();
            networkInfoResult.responseData.networkType = network;

            Gson gson = new Gson();
            String result = gson.toJson(networkInfoResult);
            mActivity.invokeJavascript(callbackId, result);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
    {
    "value":"xxxxxxxxxxx
    }
     */
    @JavascriptInterface
    public void encrypt(String params, String callbackId) {
        try {
            // Only the method name is logged, so the plain value never reaches the log.
            LogTools.printJsCallAndroid("encrypt");
            JSONObject json = new JSONObject(params);
            String value = json.getString("value");

            // An empty value produces no callback at all, so the page keeps waiting.
            if (!TextUtils.isEmpty(value)) {

                EncryptInfo encryptInfo = new EncryptInfo();
                encryptInfo.responseData = new EncryptInfo.Encrypt();
                encryptInfo.responseData.encryptString = AESEncryptUtil.encryptThreeDESECB(mActivity, value);

                Gson gson = new Gson();
                String result = gson.toJson(encryptInfo);
                mActivity.invokeJavascript(callbackId, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /*
    {

        "value":"xxxxxxxxxxx

    }
     */
    @JavascriptInterface
    public void pasteboard(String params, String callbackId) {
        LogTools.printJsCallAndroid("pasteboard:" + params);
        // The result object is built before the try so the catch can mark it "fail" and a reply is
        // always sent.
        PasteboardResult pasteboardResult = new PasteboardResult();
        pasteboardResult.responseData = new PasteboardResult.PasteboardInfo();
        try {

            JSONObject json = new JSONObject(params);
            String value = json.getString("value");
            // This is the older android.content.ClipboardManager, whose setText stores plain text
            // only.
            ClipboardManager bar = (ClipboardManager) mActivity.getSystemService(mActivity.CLIPBOARD_SERVICE);
            bar.setText(value);

            pasteboardResult.responseData.result = "success";
        } catch (Exception e) {
            e.printStackTrace();
            // Bad JSON, a missing "value" key and a clipboard error are all reported the same way.
            pasteboardResult.responseData.result = "fail";
        }

        Gson gson = new Gson();
        String result = gson.toJson(pasteboardResult);
        mActivity.invokeJavascript(callbackId, result);

    }

    /*
    {
    "updateType":2,
    "moduleVersion":"1.4.8"
    "updateTitle":"升级的版本标题 ",
    "updateContent":"更新说明", "url":"下载地址"，
    "updateSpecialTip":"特殊提示",
    "updateSpecialColor":"#FF222B"//（特殊提示的颜色,
     */
    @JavascriptInterface
    public void update(String params, String callbackId) {
        try {
            LogTools.printJsCallAndroid("update:" + params);
            JSONObject json = new JSONObject(params);
            VersionDataResult versionDataResult = new VersionDataResult();
            String updateType = json.getString("updateType");
            // Android's JSONObject.getString turns a numeric 2 into "2", which parseInt turns back
            // into 2; a non-numeric value throws NumberFormatException and the update is
            // abandoned.
            versionDataResult.updateType = Integer.parseInt(updateType);

            String moduleVersion = json.getString("moduleVersion");
            versionDataResult.moduleVersion = moduleVersion;

            String updateTitle = json.getString("updateTitle");
            versionDataResult.updateTitle = updateTitle;

            String updateContent = json.getString("updateContent");
            versionDataResult.updateContent = updateContent;

            String url = json.getString("url");
            versionDataResult.url = url;

            // All seven keys are required; any missing one aborts before UpdateHelper is called.
            versionDataResult.updateSpecialTip=json.getString("updateSpecialTip");

            versionDataResult.updateSpecialColor=json.getString("updateSpecialColor");

            // Params are passed on together with the activity's listener; no callback is sent from
            // here.
            UpdateHelper.getUpdateMode(versionDataResult, mActivity, mActivity.listener, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 刷新界面 {"true/false"}
     */
    @JavascriptInterface
    public void refresh(String echo, String callbackId) {
        LogTools.printJsCallAndroid("refresh:" + echo);
        // Same as reload; the "true/false" echo is not read.
        mActivity.reload();
    }

    /**
     * 返回上一页
     */
    @JavascriptInterface
    public void goBack(String echo, String callbackId) {
        LogTools.printJsCallAndroid("goBack:" + echo);
        // Bridge calls arrive off the UI thread, so navigation is posted to it.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mActivity.goBack();
            }
        });
    }

    /**
     * h5版本信息描述{"true/false"}
     *
     * @param echo       "true/false"
     * @param callbackId
     * {
     "responseData":{
     "hasModule":"yes/no",//(有无更新的模块)
     "moduleVersion":"2.2.65",//(更新的模块版本，若无不返)
     "updateContent":"更新说明",//(描述，若无不返)
     "updateTitle":"升级标题"//(描述，若无不返)
     }
     }
     */
    @JavascriptInterface
    public void getModuleInfo(String echo, String callbackId) {
        LogTools.printJsCallAndroid("getModuleInfo:" + echo);


        // Built before the try so a reply still goes out if reading storage fails; Gson drops null
        // fields by default, so absent version details are simply left out of the JSON.
        ModuleInfoResult moduleInfoResult = new ModuleInfoResult();
        moduleInfoResult.responseData = new ModuleInfoResult.ModuleInfo();
        try {
            String isHasNewModule = DataStore.getString(Constant.NEW_MODULE_FLAG, mActivity);
            // Only the exact string "1" counts as yes; null, "0" or any other value gives "no".
            if ("1".equals(isHasNewModule)) {
                moduleInfoResult.responseData.hasModule = "yes";
            } else
                moduleInfoResult.responseData.hasModule = "no";

            // When nothing is saved under this key, moduleVersion, updateContent and updateTitle
            // stay null and are omitted.
            VersionDataResult data = (VersionDataResult) DataStore.getData(Constant.NEW_MODULE_VERSION_INFO, VersionDataResult.class, mActivity);
            if (data != null) {
                moduleInfoResult.responseData.moduleVersion = data.moduleVersion;
                moduleInfoResult.responseData.updateContent = data.updateContent;
                moduleInfoResult.responseData.updateTitle = data.updateTitle;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();
        String result = gson.toJson(moduleInfoResult);
        mActivity.invokeJavascript(callbackId, result);
    }

    /**
     * 更新模块，更新完后重启app
     *
     * @param echo       "true/false"
     */
    @JavascriptInterface
    public void updateModule(String echo, String callbackId) {
        LogTools.printJsCallAndroid("updateModule:" + echo);
        // Posted to the UI thread because it starts an activity.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The boolean result is ignored, so the app is relaunched even when copying or
                // unzipping failed.
                upDateLocalModule();
                ActivityManager.clean();

                Intent i = mActivity.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(mActivity.getApplication().getPackageName());
                // If the launcher activity is already in the task, CLEAR_TOP finishes the
                // activities above it instead of stacking a new copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(i);
            }
        });
    }

    /**
     * Returns true only if the copy, the unzip and the version bookkeeping all finish without an
     * exception; any failure is swallowed and yields false.
     */
    public boolean upDateLocalModule() {

        InputStream inputStream = null;
        OutputStream outputStream = null;
        // Source and target share the name hy.zip but live under different roots; FileOutputStream
        // truncates, so an older cached copy is overwritten.
        String desFile = QTools.getStorePath(mActivity) + "/hy.zip";
        File file = new File(desFile);
        String saveFile = QTools.getCachePath(mActivity) + "/hy.zip";
        File saveFileTemp = new File(saveFile);
        boolean isCopySuccess = false;
        try {
            inputStream = new FileInputStream(file);
            outputStream = new FileOutputStream(saveFileTemp);
            // Copies in 2048-byte chunks; read returns -1 at end of file, which ends the loop.
            byte[] buffer = new byte[2048];
            int count = 0;
            while ((count = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, count);
            }
            // Both streams are closed before unzipping so the copy is fully written when
            // CompressFile reads it.
            outputStream.close();
            inputStream.close();

            // The archive is extracted into the root of the cache directory, next to the zip
            // itself.
            CompressFile.unzip(saveFileTemp.getPath(), QTools.getCachePath(mActivity) + "/");


            VersionDataResult localVersionResult = (VersionDataResult) DataStore.getData(Constant.NEW_MODULE_VERSION_INFO, VersionDataResult.class, mActivity);
            // With saved new-module info, it is stamped with the installed app version and stored
            // under VERSION_INFO; without it the flag is reset to "0", so getModuleInfo then
            // reports "no".
            if(localVersionResult!=null) {
                //A:拿到PackageManager对象
                PackageManager mPackageManager = mActivity.getPackageManager();
                //B:拿到包的PackageInfo
                PackageInfo mPackageInfo = mPackageManager.getPackageInfo(mActivity.getPackageName(), 0);
                // Appending "" turns a null versionName into the text "null" instead of leaving
                // the field null.
                localVersionResult.appVersion = mPackageInfo.versionName + "";
                DataStore.saveData(Constant.VERSION_INFO, localVersionResult, mActivity);
            }else {
                DataStore.saveString(Constant.NEW_MODULE_FLAG,"0",mActivity);
            }
            // Reached only when nothing above threw.
            isCopySuccess = true;
        } catch (Exception e) {

        }
        return isCopySuccess;
    }
}
