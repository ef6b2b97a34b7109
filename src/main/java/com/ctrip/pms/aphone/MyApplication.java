/*
 * Sets up process-wide state when the Android application starts. The compile-time BUILD_MODE
 * chooses the server hosts, update host, log level and analytics environment. Image loading,
 * WeChat and analytics globals are then configured. Only when the current process name equals the
 * package name, it also does the following: unpacks a bundled zip of web resources into internal
 * storage when it is absent or when a version check asks for it, saves its preload config, starts
 * push and location, installs the crash handler and sets Crosswalk preferences. In that process it
 * also registers a local logout receiver that opens the login screen. Static getters expose the
 * stored context and a location helper that is created on demand.
 */
package com.ctrip.pms.aphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.baidu.android.pushservice.PushSettings;
import com.ctrip.pms.aphone.ui.login.LoginActivity;
import com.ctrip.pms.aphone.update.UpdateManager;
import com.ctrip.pms.common.CommomApplication;
import com.ctrip.pms.common.api.ApiConstants;
import com.ctrip.pms.common.api.model.HotelInfo;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.pms.common.utils.LogUtils;
import com.ctrip.pms.common.utils.NetworkUtils;
import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nornetec.android.srm.SrmApplication;
import com.nornetec.android.srm.listener.ActivityLifecycleListener;
import com.nornetec.android.srm.update.VersionDataResult;
import com.nornetec.android.srm.utils.CompressFile;
import com.nornetec.android.srm.utils.ConfigUtils;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.CrashHandler;
import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.JpushUtils;
import com.nornetec.android.srm.utils.LocationHelper;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.SharepreferenceManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xwalk.core.XWalkPreferences;

public class MyApplication extends CommomApplication {

    /**
     * Values for BUILD_MODE; the switch in onCreate gives some of them their own case, and any
     * value without a case, including BUILD_MODE_PRODUCTION, takes the default branch with the
     * production hosts.
     */
    public static final int BUILD_MODE_PRODUCTION = 0;
    public static final int BUILD_MODE_FWS = 1;
    public static final int BUILD_MODE_FAT2 = 2;
    public static final int BUILD_MODE_UAT = 3;
    public static final int BUILD_MODE_FAT9 = 4;
    public static final int BUILD_MODE_FAT42 = 5;
    public static final int BUILD_MODE_FAT38 = 6;

    /**
     * Compile-time constant, so the switch in onCreate always takes one fixed branch per build; it
     * also decides whether Crosswalk remote debugging is turned on.
     */
    public static final int BUILD_MODE = BUILD_MODE_PRODUCTION;

    /**
     * App id passed to WXAPIFactory.createWXAPI in onCreate to build the api instance below.
     */
    public static final String WXAPP_API = "YOUR_WECHAT_APP_ID";
    public static ArrayList<String> privileges = new ArrayList<String>();

    public boolean hasModifiedOrder;

    public static ArrayList<HotelInfo> hotelList = new ArrayList<HotelInfo>();

    /**
     * Set to this application at the very start of onCreate; getContext throws until then.
     */
    private static Context mContext;
    /**
     * Set true by initJsFile only when an already unpacked resource directory is replaced after
     * the version check, never on a first unpack; nothing in this class resets it.
     */
    public static boolean hasNewModuleWithApp = false;

    public IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any other setup because initJsFile and its helpers call getContext and
        // read mContext.
        mContext = this;

        api = WXAPIFactory.createWXAPI(this, WXAPP_API, true);

        PushSettings.enableDebugMode(this, false);
        // Default level that the default branch keeps; every non-default case lowers it to 2.
        LogUtils.LOG_LEVEL = 7;
        // Left unassigned here; every branch of the switch, the default included, assigns it, so
        // it is definitely set before the analytics init below.
        Environment env;
        switch (BUILD_MODE) {
            case BUILD_MODE_FWS:
                ApiConstants.HOST = "http://api-dev1.example";
                ApiConstants.API_HOST = ApiConstants.HOST + "/pmsmobileapi/api";
                ApiConstants.API_WECHAT_HOST = "http://wechat-test.example";
                UpdateManager.UPDATE_HOST = UpdateManager.UPDATE_HOST_FAT2;
                LogUtils.LOG_LEVEL = 2;
                env = Environment.FWS;
                break;
            case BUILD_MODE_FAT2:
                ApiConstants.HOST = "http://api-dev2.example";
                ApiConstants.API_HOST = ApiConstants.HOST + "/pmsmobileapi/api";
                ApiConstants.API_WECHAT_HOST = "http://wechat-test.example";
                UpdateManager.UPDATE_HOST = UpdateManager.UPDATE_HOST_FAT2;
                LogUtils.LOG_LEVEL = 2;
                env = Environment.FAT;
                break;
            case BUILD_MODE_UAT:
                ApiConstants.HOST = "http://api-staging.example";
                ApiConstants.API_HOST = ApiConstants.HOST + "/pmsmobileapi/api";
                ApiConstants.API_WECHAT_HOST = "http://wechat-test.example";
                UpdateManager.UPDATE_HOST = UpdateManager.UPDATE_HOST_FAT2;
                LogUtils.LOG_LEVEL = 2;
                env = Environment.UAT;
                break;
            case BUILD_MODE_FAT9:
                ApiConstants.HOST = "http://api-dev3.example";
                ApiConstants.API_HOST = ApiConstants.HOST + "/pmsmobileapi/api";
                ApiConstants.API_WECHAT_HOST = "http://wechat-test.example";
                LogUtils.LOG_LEVEL = 2;
                env = Environment.FAT;
                break;
            case BUILD_MODE_FAT42:
                ApiConstants.HOST = "http://api-dev4.example";
                ApiConstants.API_HOST = ApiConstants.HOST + "/pmsmobileapi/api";
                ApiConstants.API_WECHAT_HOST = "http://wechat-test.example";
                LogUtils.LOG_LEVEL = 2;
                env = Environment.FAT;
                break;
            default:
                // Production branch takes its hosts from the production constants of ApiConstants
                // and UpdateManager rather than literal strings.
                UpdateManager.UPDATE_HOST = UpdateManager.UPDATE_HOST_PRODUCTION;
                ApiConstants.HOST = ApiConstants.HOST_PRODUCTION;
                ApiConstants.API_HOST = ApiConstants.API_HOST_PRODUCTION;
                ApiConstants.API_WECHAT_HOST = "http://wechat.example";
                env = Environment.PRD;
                break;
        }

        // 图片缓存初始化
        initImageLoader();

        // UBT
        UBTMobileAgent.getInstance().init(this, "YOUR_UBT_APP_ID", ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() + "|"
                + NetworkUtils.getMacAddress(this), true, env);
        // A null preference value is replaced by "" so that every key is always present in the
        // analytics globals; systemcode is stored as the integer 31, not a string.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("UserType", UserPreference.getLoginMethod(this) == null ? "" : UserPreference.getLoginMethod(this));
        param.put("UserName", UserPreference.getUserName(this) == null ? "" : UserPreference.getUserName(this));
        param.put("HotelId", UserPreference.getHotelId(this) == null ? "" : UserPreference.getHotelId(this));
        param.put("ChannelId", AppConfig.getChannelName(this));
        param.put("systemcode", 31);
        UBTMobileAgent.getInstance().setGlobalVars(param);

        ApiConstants.initServiceKeyValue(this);

        // 只在主进程中初始化以下内容
        if ("com.ctrip.pms.aphone".equals(SrmApplication.getProcessName(this, android.os.Process.myPid()))) {
            initJsFile();

            // 初始化极光推送
            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);
            // A previously saved push alias is applied again on every start; a missing or empty
            // alias skips this.
            String alias = SharepreferenceManager.getString(this, "jpush_alias_key");
            if (!TextUtils.isEmpty(alias)) {
                JpushUtils.getInstall(this).setAlias(alias);
            }

            // 定位功能的注册
            mLocationHelper = new LocationHelper(this);
            mLocationHelper.registerListener();

            // 更新配置文件
            ConfigUtils.getInstall(getApplicationContext()).getConfig();

            // 崩溃信息捕获
            CrashHandler.getInstance().init(this);

            // crosswalk设置
            XWalkPreferences.setValue("animatable-xwalk-view", true);
            XWalkPreferences.setValue("javascript-can-open-window", true);
            XWalkPreferences.setValue("support-multiple-windows", true);
            // Remote debugging is on for every build mode except production.
            XWalkPreferences.setValue("remote-debugging", BUILD_MODE != BUILD_MODE_PRODUCTION);// 远程调试，crosswalk

            // 监听登出消息
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastReceiver = new MyBroadcastReceiver();
            // 创建本地广播
            localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("com.nornetec.srm.logout"));
            // 生命周期管理
            registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
        }
    }

    /**
     * Throws a RuntimeException if called before onCreate has stored the application.
     */
    public static Context getContext() {
        if (mContext == null) {
            throw new RuntimeException("WTF! you must extends MyApplication !!! ");
        } else {
            return mContext;
        }
    }

    // 初始化图片
    private void initImageLoader() {
        // Loader threads run at NORM_PRIORITY - 2 (5 - 2 = 3), the newest queued request is
        // processed first (LIFO), and disk cache file names are MD5 hashes of the image keys.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).discCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 将js及css文件存储到手机,并解压缩
     */
    private void initJsFile() {
        // Target directory is "<filesDir>/srm"; the zip is copied and unpacked here.
        String filePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/srm";
        // The flag reads true when it was never written, so after install or cleared data any old
        // srm directory is deleted once and the flag is set false; the directory is then missing
        // and gets unpacked below.
        boolean is_first = SharepreferenceManager.getBoolean(getApplicationContext(), "is_first_start", true);
        if (is_first) {
            File lastFile = new File(filePath);
            if (lastFile.exists()) {
                QTools.deleteFile(lastFile);
            }
            SharepreferenceManager.setBoolean(getContext(), "is_first_start", false);
        }
        File saveFile = new File(filePath);

        // Missing directory: unpack, save the tab config and record the current module and app
        // versions. A failed unpack deletes the directory again, so the next start retries this
        // branch.
        if (!saveFile.exists()) {
            updateRes(saveFile, filePath);
            readTabConfig();

            VersionDataResult result = new VersionDataResult();
            result.moduleVersion = QTools.getLocalModuleVersin(mContext);
            result.appVersion = QTools.getAppVersion(getContext());
            DataStore.saveData(Constant.VERSION_INFO, result, mContext);// 更新存储的版本号

        } else {// 比较版本号,
            // Existing directory: nothing is unpacked when no version record was stored or its
            // moduleVersion is empty.
            VersionDataResult result = (VersionDataResult) DataStore.getData(Constant.VERSION_INFO, VersionDataResult.class, mContext);
            if (result != null) {
                String local = QTools.getLocalModuleVersin(mContext);
                if (!TextUtils.isEmpty(result.moduleVersion)) {
                    String bundled = result.moduleVersion;
                    // Here bundled holds the moduleVersion saved earlier, not a value read from
                    // the zip; a true result from compareVersion unpacks again, saves the config
                    // and stores the new versions.
                    if (QTools.compareVersion(local, bundled)) {
                        updateRes(saveFile, filePath);
                        readTabConfig();

                        result.moduleVersion = QTools.getLocalModuleVersin(mContext);
                        result.appVersion = QTools.getAppVersion(getContext());
                        DataStore.saveData(Constant.VERSION_INFO, result, mContext);// 更新存储的版本号
                        hasNewModuleWithApp = true;
                    }
                }
            }
        }
    }

    /**
     * 读取asset压缩包,并解压缩
     * 
     * @param saveFile
     * @param filePath
     */
    private void updateRes(File saveFile, String filePath) {
        // Creates the srm directory and any missing parents; it has no effect when the directory
        // already exists.
        saveFile.mkdirs();
        try {
            InputStream assetsFile = mContext.getAssets().open("hy.zip");
            File assetsFile2Phone = new File(saveFile.getPath() + "/hy.zip");
            FileOutputStream fos = new FileOutputStream(assetsFile2Phone);
            byte[] buffer = new byte[7168];
            int byteCount = 0;
            // read returns -1 at end of stream, so the loop copies the asset in chunks of up to
            // 7168 bytes until the whole zip is written to "<filePath>/hy.zip".
            while ((byteCount = assetsFile.read(buffer)) > 0) {
                fos.write(buffer, 0, byteCount);
            }
            fos.close();
            assetsFile.close();
            // Unpacks into the srm directory, the same place as the copied zip.
            CompressFile.unzip(assetsFile2Phone.getPath(), filePath + "/");
        } catch (Exception e) {
            // Any failure while copying or unpacking deletes the whole srm directory so that no
            // partial content is kept, and the missing-directory branch runs on the next start.
            e.printStackTrace();
            QTools.deleteFile(saveFile);
        }
    }

    /**
     * 读取解压后的preLoad.config, 存入本地配置
     */
    private void readTabConfig() {
        // The config file sits in the srm_hy folder that the zip unpacks into; if it is absent the
        // method returns and leaves any stored "tab_config" as it was.
        String filePath = mContext.getApplicationContext().getFilesDir().getAbsolutePath() + "/srm/srm_hy/";
        File saveFile = new File(filePath, "preLoad.config");
        if (saveFile == null || saveFile.exists() == false) {
            return;
        }
        FileInputStream fis = null;
        BufferedReader reader = null;
        InputStreamReader streamReader = null;
        try {
            fis = new FileInputStream(saveFile);
            streamReader = new InputStreamReader(fis);
            reader = new BufferedReader(streamReader);
            StringBuffer sb = new StringBuffer();
            String line;
            // readLine drops line terminators, so the lines are joined with no separator; e.g.
            // lines "{" and "}" are stored as "{}".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // Written only after the whole file was read; an exception before this point keeps the
            // previous value.
            SharepreferenceManager.setString(getApplicationContext(), "tab_config", sb.toString());
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try so that a failing close does not stop the
            // others from being closed.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 定位
    private static LocationHelper mLocationHelper;

    /**
     * Creates and registers a helper on first call when onCreate did not do so (outside the main
     * process); it relies on getContext, so it throws before onCreate has run.
     */
    public static LocationHelper getLocationHelper() {
        if (mLocationHelper == null) {
            mLocationHelper = new LocationHelper(getContext());
            mLocationHelper.registerListener();
        }
        return mLocationHelper;
    }

    // 登出receiver
    private LocalBroadcastManager localBroadcastManager;
    private MyBroadcastReceiver broadcastReceiver;

    /**
     * Inner class, so startActivity runs on the application; FLAG_ACTIVITY_NEW_TASK is needed to
     * start an activity from a context that is not an activity.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the logout action opens the login screen; the receiver is registered for that
            // action alone, and any other action is ignored.
            if ("com.nornetec.srm.logout".equals(action)) {
                Intent ite = new Intent(MyApplication.getContext(), LoginActivity.class);
                ite.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(ite);
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The manager is null when onCreate ran outside the main process, because the receiver was
        // never registered there.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }
}
