/*
 * Application startup. Most setup runs only when the current process name equals the package name,
 * and covers the bundled front-end resources, JPush, location, config, crash handling, Crosswalk
 * WebView preferences and activity lifecycle callbacks. Resource setup copies hy.zip from assets
 * into files/srm and unzips it. It then stores preLoad.config's text in shared preferences and
 * records the module and app versions in DataStore. On later launches, the stored module version
 * is compared with the bundled one to decide whether to unpack again. The static mContext and
 * mLocationHelper give the rest of the app global access.
 */
package com.nornetec.android.srm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

import org.xwalk.core.XWalkPreferences;

public class SrmApplication extends MultiDexApplication {

    public static int getConfigCount;

    //是否需要同时升级壳与前端资源包
    public static boolean hasNewModuleWithApp = false;

    /**
     * Set at the top of onCreate in every process, so getContext works from then on.
     */
    private static Context mContext;
    //默认APP为退出状态 true
    public static boolean isAppGoBackGround = true;


    /**
     * Created in onCreate in the main process, or lazily by getLocationHelper.
     */
    private static LocationHelper mLocationHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        //需要在服务所在的进程启动这些初始化
        if ("com.nornetec.android.srm".equals(getProcessName(this, android.os.Process.myPid()))) {
            //保证只初始js文件
            initJsFile();
            //只在服务所在的进程初始化JPush
            JPushInterface.init(this);
            // Restores the saved JPush alias after init. A missing or empty alias is skipped.
            String alias = SharepreferenceManager.getString(this, "jpush_alias_key");
            if(!TextUtils.isEmpty(alias)){
                JpushUtils.getInstall(this).setAlias(alias);
            }
            // Registering here means getLocationHelper returns an instance that is already
            // listening.
            mLocationHelper = new LocationHelper(this);
            mLocationHelper.registerListener();
            ConfigUtils.getInstall(getApplicationContext()).getConfig();
            //设置全局错误捕获
            CrashHandler.getInstance().init(this);
            //设置xwalkview参数配置
            XWalkPreferences.setValue("animatable-xwalk-view", true);//启用硬件加速
            XWalkPreferences.setValue("javascript-can-open-window", true);//启用js支持弹窗
            XWalkPreferences.setValue("support-multiple-windows", true);//多窗口支持
            // Remote debugging is switched on only when FLAG_DEBUGGABLE is set on the installed
            // app.
            XWalkPreferences.setValue("remote-debugging",
                    (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);//调试版本允许远程调试
            // 设置ApplicationLifecycleListener
            registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
        }
    }



    /**
     * 获取进程名字
     */
    public static String getProcessName(Context cxt, int pid) {
        // Scans the running processes for a matching pid. It returns null if the list is null or
        // nothing matches. onCreate compares with the literal on the left, so null simply skips
        // the main-process setup.
        String processName = null;
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        if (l != null) {
            Iterator i = l.iterator();
            while (i.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
        }
        return processName;
    }

    /**
     * 获取全局context
     */
    public static Context getContext() {
        // Throws if onCreate has not yet stored the context.
        if (mContext == null) {
            throw new RuntimeException("WTF! you must extends SrmApplication !!! ");
        }
        return mContext;
    }


    private void initJsFile() {
        // All unpacked resources live under the app's files directory in "srm".
        String assetFileCacheDir = mContext.getApplicationContext().getFilesDir().getAbsolutePath() + "/srm";
        //判断是否升级壳，第一次启动程序自带前端资源包
        boolean isFirstStart = SharepreferenceManager.getBoolean(getContext(), "is_first_start", true);
        // On the first run (the default is true), any old srm directory is deleted and the flag is
        // cleared. The check below then finds the directory missing and unpacks the bundled
        // package.
        if (isFirstStart) {
            //删除文件
            File assetFile = new File(assetFileCacheDir);
            if (assetFile.exists()) {
                QTools.deleteFile(assetFile);
            }
            SharepreferenceManager.setBoolean(getContext(),"is_first_start", false);
        }

        File saveFile = new File(assetFileCacheDir);
        // No directory means a fresh unpack. The saved version info is rebuilt from the bundled
        // module version and the current app version.
        if (!saveFile.exists()) {   //自带前端资源包
            updateRes(saveFile, assetFileCacheDir);
            readTabConfig();
            VersionDataResult moduleBean = new VersionDataResult();
            moduleBean.moduleVersion = QTools.getLocalModuleVersin(mContext);
            moduleBean.appVersion = QTools.getAppVersion(getContext());
            DataStore.saveData(Constant.VERSION_INFO, moduleBean, mContext);
        } else {
            VersionDataResult updateInfo = (VersionDataResult) DataStore.getData(Constant.VERSION_INFO, VersionDataResult.class, mContext);
            // If no version info is stored, or its module version is empty, the existing directory
            // is kept as it is.
            if (updateInfo != null) {
                String currentVersion = QTools.getLocalModuleVersin(mContext);
                if (!TextUtils.isEmpty(updateInfo.moduleVersion)) {
                    String serverVwesion = updateInfo.moduleVersion;
                    // 按版本比较结果决定是否重新解压assets中的前端资源包
                    if (QTools.compareVersion(currentVersion, serverVwesion)) {
                        // When compareVersion returns true for the bundled and stored versions,
                        // the bundled package is unpacked again. The stored versions are updated
                        // and hasNewModuleWithApp records that this happened.
                        updateRes(saveFile, assetFileCacheDir);
                        readTabConfig();
                        updateInfo.moduleVersion = QTools.getLocalModuleVersin(mContext);
                        updateInfo.appVersion = QTools.getAppVersion(getContext());
                        DataStore.saveData(Constant.VERSION_INFO, updateInfo, mContext);
                        hasNewModuleWithApp = true;
                    }
                }
            }
        }
    }

    /**
     * 解压缩前端资源包
     */
    private void updateRes(File saveFile, String assetFileCacheDir) {
        // Creates the target directory so the zip copy can be written inside it.
        saveFile.mkdirs();
        InputStream srmHyInputStream;

        try {
            srmHyInputStream = mContext.getAssets().open("hy.zip");
            File srmFileCache = new File(saveFile.getPath() + "/hy.zip");
            FileOutputStream srmHyOutStream = new FileOutputStream(srmFileCache);
            // Copies in 7 KB chunks until read returns no more bytes.
            byte buffer[] = new byte[7 * 1024];
            int length = 0;
            while ((length = srmHyInputStream.read(buffer)) > 0) {
                srmHyOutStream.write(buffer, 0, length);
            }
            srmHyOutStream.close();
            srmHyInputStream.close();
            // Extracts into the same srm directory that holds the copied zip.
            CompressFile.unzip(srmFileCache.getPath(), assetFileCacheDir + "/");
        } catch (Exception e) {
            // Any failure deletes the whole srm directory. The next launch then finds it missing
            // and tries again.
            e.printStackTrace();
            //解压失败时删除目录，下次启动重新解压
            QTools.deleteFile(saveFile);
        }
    }

    /**
     * 把解压后的preLoad的配置信息保存到SP中
     */
    private void readTabConfig() {
        File file = null;
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader br = null;
        try {
            // Expects the archive to unpack into an srm_hy folder that holds preLoad.config. If
            // the file is missing, nothing is saved and any earlier tab_config stays.
            String packagePath = mContext.getApplicationContext().getFilesDir().getAbsolutePath() + "/srm/srm_hy/";
            file = new File(packagePath, "preLoad.config");
            if (file != null && file.exists()) { // preLoad.config文件存在
                fileInputStream = new FileInputStream(file);
                inputStreamReader = new InputStreamReader(fileInputStream);
                br = new BufferedReader(inputStreamReader);

                StringBuffer sb = new StringBuffer();
                String temp;
                // readLine drops line breaks, so the lines are joined with no separator. For
                // example, lines "a" and "b" are stored as "ab".
                while ((temp = br.readLine()) != null) {
                    sb.append(temp);
                }
                SharepreferenceManager.setString(getApplicationContext(), "tab_config", sb.toString());
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed separately so that one failed close does not skip the others.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 获取全局LocationHelper对象 请调用LocationHelper#registerListener 注册定位监听
     */
    public static LocationHelper getLocationHelper() {
        // Lazy creation covers processes where onCreate skipped the location setup. It uses
        // getContext, so it throws if the application has not been created.
        if (mLocationHelper == null) {
            mLocationHelper = new LocationHelper(getContext());
            mLocationHelper.registerListener();
        }
        return mLocationHelper;
    }


}
