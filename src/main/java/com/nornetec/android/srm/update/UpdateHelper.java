/*
 * Decides how to react to a version-check result and drives the two update kinds. An app (shell)
 * update asks the user through a dialog and hands the chosen download to DownLoadHelper; a
 * resource-package update is fetched quietly as hy.zip and only flagged for installing later.
 * upDateLocalModule is the later half: it unpacks the saved zip into the cache path and promotes
 * the pending version record to the current one. A static flag stops downLoadModule from starting
 * a second download while one of its own is still running.
 */
package com.nornetec.android.srm.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.nornetec.android.srm.LogTools;
import com.nornetec.android.srm.network.DownLoadHelper;
import com.nornetec.android.srm.network.NoticeCenter;
import com.nornetec.android.srm.utils.CompressFile;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.QTools;
import com.windmill.Windmill;
import com.windmill.callback.FileCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UpdateHelper {

    //升级类型 1:壳(apk)升级 2:前端资源包升级
    public static final int UPDATE_TYPE_APP = 1;
    /**
     * Only UPDATE_TYPE_APP is tested in getUpdateMode; any other updateType, this one included,
     * takes the resource-package path.
     */
    public static final int UPDATE_TYPE_MODULE = 2;

    //资源包是否正在下载
    private static boolean isDownloading = false;

    /**
     * Used only by upDateLocalModule; the static methods take their context as a parameter.
     */
    private Context mContext;

    /**
     * choice runs after either dialog button, upgrade or later, and cancel runs when the dialog is
     * cancelled, e.g. with the back key, so a caller can only tell answered from dismissed.
     */
    public interface UpdateChoiceListener {
        void choice();

        void cancel();
    }

    public UpdateHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Clears the download guard so a new package download can start even if an earlier one never
     * reached onFinish.
     */
    public static void resetData() {
        isDownloading = false;
    }

    /**
     * 根据版本信息决定升级方式
     *
     * @return true 显示了升级弹窗,调用者需等待listener回调
     */
    public static boolean getUpdateMode(final VersionDataResult result, final Activity activity, final UpdateChoiceListener listener, final boolean fromH5) {
        // Nothing to do without a download URL, whatever the update type.
        if (result == null || TextUtils.isEmpty(result.url)) {
            return false;
        }
        if (result.updateType == UPDATE_TYPE_APP) {
            // The dialog appears only when a server app version is present and
            // QTools.compareVersion(serverVersion, installedVersion) returns true; otherwise the
            // call returns false at once.
            if (TextUtils.isEmpty(result.appVersion) || !QTools.compareVersion(result.appVersion, QTools.getAppVersion(activity))) {
                return false;
            }
            new AlertDialog.Builder(activity)
                    .setTitle(result.updateTitle)
                    .setMessage(result.updateContent)
                    .setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The app download is requested first, then the caller is told a
                            // choice was made.
                            DownLoadHelper.getInstall().downLoad(result.url);
                            listener.choice();
                        }
                    })
                    .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.choice();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            listener.cancel();
                        }
                    })
                    .show();
            return true;
        }
        // The package path applies the same test to moduleVersion against the locally recorded
        // module version.
        if (TextUtils.isEmpty(result.moduleVersion) || !QTools.compareVersion(result.moduleVersion, QTools.getModuleVersion(activity))) {
            return false;
        }
        // The application context is passed so the download callbacks don't keep the activity
        // alive; the result is still false because nothing waits on the user here, and fromH5
        // decides whether a progress notice is shown.
        downLoadModule(result, activity.getApplicationContext(), fromH5);
        return false;
    }

    /**
     * 后台下载资源包,下次启动时安装
     */
    private static void downLoadModule(final VersionDataResult result, final Context context, final boolean showProgress) {
        // A second request while one is running is dropped silently, not queued.
        if (isDownloading) {
            return;
        }
        // Set before the request starts and cleared in onFinish or by resetData.
        isDownloading = true;
        LogTools.printNetRequest("URL : " + result.url);
        Windmill.post(context, result.url)
                .build()
                .execute(new FileCallBack(QTools.getStorePath(context), "hy.zip") {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (showProgress) {
                            NoticeCenter.showProgressNotice(context, 0);
                        }
                    }

                    @Override
                    public void onSuccess(File response) {
                        LogTools.printNetRequest("返回 : success! " + result.url);
                        // The pending version and the flag "1" are written on success only; this
                        // version is the record UpdateActivity falls back to when installing.
                        DataStore.saveData(Constant.NEW_MODULE_VERSION_INFO, result, context);
                        DataStore.saveString(Constant.NEW_MODULE_FLAG, "1", context);
                        // Receivers must match the done and error action strings exactly as
                        // written here.
                        context.sendBroadcast(new Intent("com.nornetec.android.srm.MODULE_DOWNLOAD_DONE"));
                    }

                    @Override
                    public void onError() {
                        LogTools.printNetRequest("返回 : error! " + result.url);
                        context.sendBroadcast(new Intent("com.nornetec.android.srm_MODULE_DOWNLOAD_ERROR"));
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Released here so the next getUpdateMode call can start another download.
                        isDownloading = false;
                        if (showProgress) {
                            NoticeCenter.clearProgressNotice(context);
                        }
                    }
                });
    }

    /**
     * 把已下载的资源包解压到本地,并更新本地版本信息
     */
    public boolean upDateLocalModule() {

        InputStream inputStream = null;
        OutputStream outputStream = null;
        // The zip is copied from the store path to the cache path and unpacked there, so the
        // downloaded original stays in place.
        String desFile = QTools.getStorePath(mContext) + "/hy.zip";
        File file = new File(desFile);
        String saveFile = QTools.getCachePath(mContext) + "/hy.zip";
        File saveFileTemp = new File(saveFile);
        boolean isCopySuccess = false;
        try {
            inputStream = new FileInputStream(file);
            outputStream = new FileOutputStream(saveFileTemp);
            // Copies in 2048-byte chunks until read returns -1 at end of file; a 5000-byte zip
            // takes three reads of 2048, 2048 and 904 bytes.
            byte[] buffer = new byte[2048];
            int count = 0;
            while ((count = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, count);
            }
            outputStream.close();
            inputStream.close();

            // Extracted into the cache directory next to the copied zip.
            CompressFile.unzip(saveFileTemp.getPath(), QTools.getCachePath(mContext) + "/");


            // With a pending record, it becomes the current VERSION_INFO after its appVersion is
            // set to the installed app's versionName, so the stored pair reflects what is really
            // running.
            VersionDataResult localVersionResult = (VersionDataResult) DataStore.getData(Constant.NEW_MODULE_VERSION_INFO, VersionDataResult.class, mContext);
            if(localVersionResult!=null) {
                //A:拿到PackageManager对象
                PackageManager mPackageManager = mContext.getPackageManager();
                //B:拿到包的PackageInfo
                PackageInfo mPackageInfo = mPackageManager.getPackageInfo(mContext.getPackageName(), 0);
                localVersionResult.appVersion = mPackageInfo.versionName + "";
                DataStore.saveData(Constant.VERSION_INFO, localVersionResult, mContext);
            }else {
                // Without a pending record the package still counts as unpacked, and the pending
                // flag is reset to "0".
                DataStore.saveString(Constant.NEW_MODULE_FLAG,"0",mContext);
            }
            // Reached only when copying, unpacking and the record update all finished; any
            // exception skips it and the method returns false.
            isCopySuccess = true;
        } catch (Exception e) {

        }
        return isCopySuccess;
    }
}
