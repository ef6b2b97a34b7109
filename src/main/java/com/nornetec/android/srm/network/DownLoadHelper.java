/*
 * Downloads an APK through the system DownloadManager into the app's external files directory and
 * opens the package installer once it finishes. One shared instance holds the id of the single
 * tracked download. downLoad enqueues a request only while that id is -1; otherwise it just
 * re-checks the current status. A receiver registered at enqueue time waits for the completion
 * broadcast with that id and calls queryDownloadStatus. That method opens the install view on
 * success, or removes the download and resets the id on failure, and unregisters the receiver in
 * both cases.
 */
package com.nornetec.android.srm.network;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.ctrip.pms.aphone.MyApplication;

import java.io.File;

public class DownLoadHelper {

    private static DownLoadHelper downLoadHelper;

    /**
     * -1 means no download is tracked; any other value is the DownloadManager id used for queries
     * and matched against completion broadcasts.
     */
    private volatile long downLoadId = -1;

    private Context context = MyApplication.getContext();
    private final DownloadManager downloadManager;
    /**
     * Lets unregisterReceiver run only once per registration, since Android throws when
     * unregistering a receiver that is not registered.
     */
    private boolean isRegistered = false;
    private DownLoadHelper(){
        downLoadId = -1;
        downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
    }
    /**
     * Creates the shared instance lazily on the first call and returns it on every later call.
     */
    public static DownLoadHelper getInstall(){
        if(downLoadHelper == null){
            downLoadHelper = new DownLoadHelper();
        }
        return downLoadHelper;
    }


    public void downLoad(String url){
        if(!TextUtils.isEmpty(url)) {
            if(!url.startsWith("http://") && !url.startsWith("https://")){
                url = "http://"+url;
            }
            if (downLoadId == -1) {
                File defaultFile = context.getExternalFilesDir(null);
                if(defaultFile != null && !defaultFile.exists()){
                    defaultFile.mkdirs();
                }
                // If the directory is unavailable or could not be created, only a toast is shown
                // and downLoadId stays -1, so a later call tries again.
                if(defaultFile == null || !defaultFile.exists()){
                    Toast.makeText(context,"下载失败，请开启系统读写权限",Toast.LENGTH_SHORT).show();
                } else {
                    File downFile = new File(defaultFile, "nornetec.apk");
                    try {
                        // Removes an earlier file at the fixed destination name before a new
                        // request is built; a failure here is only logged.
                        if (downFile.exists()) {
                            downFile.delete();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Uri resource = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(resource);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                            | DownloadManager.Request.NETWORK_WIFI);
                    request.setAllowedOverRoaming(false);
                    //设置文件类型
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    // Takes the MIME type from the URL's file extension; an unknown extension
                    // yields null.
                    String mimeString = mimeTypeMap
                            .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                    request.setMimeType(mimeString);
                    //在通知栏中显示
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setVisibleInDownloadsUi(true);
                    request.setTitle("去呼呼管家");
                    // Without mounted external storage only a toast is shown and nothing is
                    // enqueued.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(context, "下载需要SD卡", Toast.LENGTH_SHORT).show();
                    } else {
                        request.setDestinationUri(Uri.fromFile(downFile));
                        // The id is stored before the receiver is registered, so any completion
                        // broadcast can already be matched against it.
                        downLoadId = downloadManager.enqueue(request);
                        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                        isRegistered=true;
                    }
                }
            }else {
                // A download is already tracked, so no new one starts and its status is checked
                // instead.
                queryDownloadStatus();
            }
        }
    }

    private BroadcastReceiver receiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            // Broadcasts for other downloads are ignored.
            if(id == downLoadId){
                queryDownloadStatus();
            }
        }
    };

    /**
     * Reads the status row of the tracked download and acts only on success or failure; pending,
     * running or paused downloads leave everything unchanged.
     */
    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downLoadId);
        Cursor c = downloadManager.query(query);
        try {
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        Intent intent = new Intent();
                        // The intent is started from the application context rather than an
                        // activity, which requires FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = downloadManager.getUriForDownloadedFile(downLoadId);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        MyApplication.getContext().startActivity(intent);
                        if(isRegistered) {
                            context.unregisterReceiver(receiver);
                            isRegistered =false;
                        }
                        break;
                    case DownloadManager.STATUS_FAILED:
                        downloadManager.remove(downLoadId);
                        // Resetting to -1 lets the next downLoad call enqueue a fresh request.
                        downLoadId = -1;
                        if(isRegistered) {
                            context.unregisterReceiver(receiver);
                            isRegistered =false;
                        }
                        break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            c.close();
        }
    }
}
