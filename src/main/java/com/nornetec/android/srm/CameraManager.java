/*
 * Builds intents for taking a photo or picking an image, recovers the resulting file path, and
 * reports results to the page in an XWalkView through JavaScript callbacks. The static helpers
 * need no instance. processPicture and failPicture use the view passed to the constructor.
 */
package com.nornetec.android.srm;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.nornetec.android.srm.utils.QTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xwalk.core.XWalkView;

/**
 * 通过相机获取拍摄照片
 */

public class CameraManager {

    private XWalkView webView;

    public CameraManager(XWalkView webView) {
        this.webView = webView;
    }

    /**
     * 打开相机intent的创建
     **/
    public static Intent createCameraIntent(String mPhotoName) {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File filePath = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        File mPhotoFile = new File(mPhotoName);
        if (!mPhotoFile.exists()) {
            try {
                mPhotoFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
        return intent;
    }

    /**
     * 选择相册中图片的intent的创建
     **/
    public static Intent createChooseImageIntent(Context context) {
        // Photo album
        final Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // Accepts any image type, and the chooser has no title.
        photoPickerIntent.setType("image/*");
        final Intent chooser = Intent.createChooser(photoPickerIntent, null);
        return chooser;
    }

    /**
     * 拍照照片文件命名
     **/
    public static String getPhotoFileName() {
        // Names follow IMG_yyyyMMdd_HHmmss.jpg with second resolution, so two calls within the
        // same second return the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
        Date date = new Date();
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * 获取拍摄的图片路径
     **/
    public static String retrievePath(final Intent sourceIntent,
                                      final Intent dataIntent) {
        try {
            String picturePath = null;
            // Check for the freshly taken image first
            if (dataIntent != null) {
                Uri uri = dataIntent.getData();
                if (uri != null) {
                    picturePath = uri.getPath();
                }
                if (picturePath != null) {
                    File fileClipped = new File(picturePath);
                    if (fileClipped.exists()) {
                        return picturePath;
                    }
                }
            }
            if (sourceIntent != null) {
                Uri uri = (Uri) sourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (uri != null) {
                    String scheme = uri.getScheme();
                    if (scheme != null && scheme.startsWith(ContentResolver.SCHEME_FILE)) {
                        picturePath = uri.getPath();
                    }
                }
            }
            return picturePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void processPicture(String value, String imgData) {
        if (!TextUtils.isEmpty(imgData)) {
            // value and imgData are inserted unquoted, so callers must pass them already written
            // as JavaScript expressions. An empty imgData sends nothing.
            QTools.invokeJavaScript(webView, "javascript:hyCallbackSucc("+value+","+imgData+");");
        }
    }

    public void failPicture(String value, String msg) {
        // msg is inserted unquoted like processPicture's arguments, and this callback is always
        // sent.
        QTools.invokeJavaScript(webView, "javascript:hyCallbackErr("+value+","+msg+");");
    }
}
