/*
 * Background service that checks for a newer app version through UpdateManager when auto-update is
 * enabled and the device is on Wi-Fi. A newer version is downloaded to Env.NewApkFilePath, and on
 * success its version code is saved in preferences. The service is its own UpdateCallback, and
 * every outcome (conditions unmet, no newer version, canceled, completed) ends in stopSelf.
 */
package com.ctrip.pms.aphone.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ctrip.pms.common.api.model.VersionInfo;
import com.ctrip.pms.common.preference.AppPreference;
import com.ctrip.pms.common.utils.Env;
import com.ctrip.pms.common.utils.NetworkUtils;
import com.ctrip.pms.common.utils.PackageUtils;

import java.io.File;

/**
 * WIFI环境下自动下载新版本,下次启动时由LauncherActivity提示安装
 */
public class AutoUpdateService extends Service implements UpdateCallback {

	private UpdateManager update;
	private int newVersionCode;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The null check turns a repeated start command into a no-op while a check or download is
		// already running.
		if (update == null && AppPreference.isOpenAutoUpdateApkFn(this) && NetworkUtils.isWifiNetwork(this)) {
			update = new UpdateManager(this, this, new File(Env.NewApkFilePath));
			update.checkUpdate();
		} else if (update == null) {
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void checkUpdateCompleted(VersionInfo updateInfo) {
		if (updateInfo != null && updateInfo.VersionCode > PackageUtils.getVersionCode(this)) {
			newVersionCode = updateInfo.VersionCode;
			update.downloadPackage();
		} else {
			stopSelf();
		}
	}

	@Override
	public void downloadProgressChanged(int progress) {
	}

	@Override
	public void downloadCanceled() {
		stopSelf();
	}

	@Override
	public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
		if (sucess) {
			AppPreference.saveNewAppVersionCode(this, newVersionCode);
		}
		stopSelf();
	}
}
