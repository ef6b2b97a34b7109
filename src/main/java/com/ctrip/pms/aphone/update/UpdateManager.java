/*
 * Checks for a newer app version and downloads and installs its APK. checkUpdate, downloadPackage
 * and update are meant to run in that order: checkUpdate stores the VersionInfo that
 * downloadPackage reads its URL from. Worker threads write the shared fields updateInfo, progress
 * and canceled. They post message codes to a Handler, which calls the UpdateCallback. update then
 * opens the system installer on the saved file.
 */
package com.ctrip.pms.aphone.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.ctrip.pms.common.api.ApiConstants;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.VersionInfo;
import com.ctrip.pms.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateManager {
	public static final String UPDATE_SAVENAME = "pms.apk";
	
	public static String UPDATE_HOST_PRODUCTION="http://download.example";
	public static String UPDATE_HOST_FAT2="http://download-test.example";

	/**
	 * Defaults to the API production host, not either of the two download hosts above.
	 */
	public static String UPDATE_HOST = ApiConstants.API_HOST_PRODUCTION;
	
	/**
	 * Pattern with one string placeholder; the download itself uses VersionInfo.AppUrl.
	 */
	private static String UPDATE_DOWNURL="/client/eBookingAPP/Common/hotel_apk/ebooking/pms%1$s.apk";
	/**
	 * Only appears in the log line written when the version request fails.
	 */
	private static String UPDATE_CHECKURL="/client/eBookingAPP/Common/hotel_apk/ebooking/pms_update_version.txt";
	public static final String UPDATE_SAVE_FOLDER = Environment.getExternalStorageDirectory() + "/";

    public static String getUpdateAPKUrl(VersionInfo updateInfo){
        return   updateInfo.AppUrl;
    }
    
	private static final int UPDATE_DOWNLOAD_ERROR=3;
	private static final int UPDATE_CHECKCOMPLETED=1;
	private static final int UPDATE_DOWNLOADING=2;
	private static final int UPDATE_DOWNLOAD_COMPLETED=4;
	private static final int UPDATE_DOWNLOAD_CANCELED=5;
	
	/**
	 * Created with the no-argument constructor, it runs on the looper of the thread that built
	 * this manager. That means the callback methods run there instead of on the worker threads. It
	 * reads progress and updateInfo when each message is handled, not when it was sent.
	 */
	Handler updateHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case UPDATE_CHECKCOMPLETED:
				callback.checkUpdateCompleted(updateInfo);
				break;
			case UPDATE_DOWNLOADING:
				callback.downloadProgressChanged(progress);
				break;
			case UPDATE_DOWNLOAD_COMPLETED:
				callback.downloadCompleted(true, "");
				break;
			case UPDATE_DOWNLOAD_ERROR:
				callback.downloadCompleted(false, msg.obj.toString());
				break;
			case UPDATE_DOWNLOAD_CANCELED:
				callback.downloadCanceled();
				break;
			}

		}
	};
	
	private Context ctx;
	private UpdateCallback callback;
	/**
	 * Polled by the download loop after each chunk; cancelDownload sets it from another thread.
	 */
	private Boolean canceled;
	private VersionInfo updateInfo;
	private int progress;
	/**
	 * Defaults to pms.apk in the external storage root; the three-argument constructor replaces
	 * it.
	 */
	private File apkFile = new File(UPDATE_SAVE_FOLDER,UPDATE_SAVENAME);
	
	
	public UpdateManager(Context context,UpdateCallback callback){
		this.ctx=context;
		this.callback=callback;
		canceled=false;
	
	}

	// 下载到指定文件(WIFI自动更新)
	public UpdateManager(Context context,UpdateCallback callback,File apkFile){
		this(context,callback);
		this.apkFile=apkFile;
	}
	
	public void checkUpdate(){
		new Thread(){
			@Override
			public void run() {
				// Reset first, so a failed request reports a null VersionInfo to the callback.
				updateInfo = null;
				try {
					updateInfo = PmsApi.getVersion(ctx);
				} catch (Exception e) {
					LogUtils.e("update url:"+UPDATE_CHECKURL,e);
				}

				// Sent on success and on failure alike.
				updateHandler.sendEmptyMessage(UPDATE_CHECKCOMPLETED);
			}
		}.start();
		
	}
	
	public void update(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}
	
	public void downloadPackage(){
		new Thread(){
			@Override
			public void run() {
				try {
					// Requires checkUpdate to have completed with a non-null VersionInfo.
					URL url = new URL(updateInfo.AppUrl);
					LogUtils.d("apk url:"+url);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					if (apkFile.exists())
						apkFile.delete();

					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[512];
					do {
						int numread = is.read(buf);
						count += numread;

						// Percentage of the Content-Length received, for example 256000 of 512000
						// bytes gives 50.
						progress = (int) (((float) count / length) * 100);

						// 更新进度
						updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOADING));

						// read returns -1 at end of stream, which ends the loop with a completed
						// message.
						if (numread <= 0) {
							// 下载完成通知安装
							updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!canceled);// 点击取消就停止下载.
					if(canceled){
						updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_CANCELED);
					}
					fos.close();
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR,e.getMessage()));
				} catch (IOException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR,e.getMessage()));
				}
			}
		}.start();

	}
	
	public void cancelDownload(){
		canceled=true;
	}
	

}
