/*
 * Hosts a hybrid page in an XWalkView: onCreate reads the URL and bar options from the intent,
 * exposes a HyBirdForActivity bridge under JS_NAME, and loadPage picks either a local copy from
 * the unpacked module or the remote URL. Page requests for the camera, the gallery or an ID-card
 * scan go through startCamera, choosePicture and scanIDCard, which store the callback id in
 * mCallbackId. onActivityResult then answers through CameraManager or invokeJavascript. Only one
 * request can be pending at a time, since each new one overwrites mCallbackId. Location updates
 * arrive by local broadcast and are passed to hyLocationCallback in the page.
 */
package com.nornetec.android.srm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nornetec.android.srm.model.IdInfos;
import com.nornetec.android.srm.model.PictureResult;
import com.nornetec.android.srm.update.UpdateHelper;
import com.nornetec.android.srm.utils.LocationHelper;
import com.nornetec.android.srm.utils.QTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import org.xwalk.core.XWalkView;

/**
 * 混合开发页面,js通过HyBirdForActivity调用本地功能
 */
public class WebActivity extends BaseActivity {

    /**
     * Name under which the bridge object is visible to page scripts.
     */
    public static final String JS_NAME = "HyBird";
    /**
     * Implicit action used by scanIDCard; onActivityResult reads the handling activity's answer
     * from an IdInfos extra named "idInfos".
     */
    public static final String ACTION_SCAN_ID_CARD = "com.nornetec.android.srm.SCAN_ID_CARD";

    /**
     * Request codes; onActivityResult handles REQUEST_ID_CARD on its own and treats the other two
     * alike, as picture results.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PICTURE = 2;
    private static final int REQUEST_ID_CARD = 3;

    private XWalkView mWebView;
    private CameraManager mCameraManager;
    private String mUrl;
    private boolean isCanBack;
    /**
     * Callback id of the pending camera, gallery or scan request, passed back to the page with its
     * result.
     */
    private String mCallbackId;
    /**
     * Intent of the last camera launch, or null after choosePicture, handed to
     * CameraManager.retrievePath along with the result.
     */
    private Intent mCameraIntent;

    public UpdateHelper.UpdateChoiceListener listener = new UpdateHelper.UpdateChoiceListener() {
        @Override
        public void choice() {
        }

        @Override
        public void cancel() {
        }
    };

    /**
     * Turns each location broadcast into {"responseData":{"latitude":"..","longitude":".."}} with
     * the numbers written as strings; a missing extra gives 0.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = "{\"responseData\":{\"latitude\":\"" + intent.getDoubleExtra("latitude", 0)
                    + "\",\"longitude\":\"" + intent.getDoubleExtra("longitude", 0) + "\"}}";
            QTools.invokeJavaScript(mWebView, "javascript:hyLocationCallback(" + result + ");");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");
        isCanBack = intent.getBooleanExtra("isCanBack", true);

        String statusBarColor = intent.getStringExtra("statusBarColor");
        // setStatusBarColor exists only from Lollipop on; Color.parseColor throws on a value it
        // cannot parse.
        if (!TextUtils.isEmpty(statusBarColor) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(statusBarColor));
        }
        View naviBar = findViewById(R.id.navi_bar);
        // Only the exact value "no" hides the bar; any other value, or none, leaves it shown.
        if ("no".equals(intent.getStringExtra("showNaviBar"))) {
            naviBar.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.navi_title)).setText(intent.getStringExtra("naviBarTitle"));
        View back = findViewById(R.id.navi_back);
        // INVISIBLE keeps the button's space, so the title does not shift when back is disabled.
        back.setVisibility(isCanBack ? View.VISIBLE : View.INVISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        mWebView = (XWalkView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Added before loadPage so that the first page already sees the bridge.
        mWebView.addJavascriptInterface(new HyBirdForActivity(this), JS_NAME);
        mCameraManager = new CameraManager(mWebView);
        // needLocation comes from BaseActivity; when it is false, no location receiver is
        // registered.
        if (needLocation) {
            LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter(LocationHelper.ACTION_LOCATION));
        }
        LogTools.printWebView("load:" + mUrl);
        loadPage();
    }

    /**
     * 模块包中有的页面从解压目录加载,其余从服务器加载
     */
    private void loadPage() {
        // For example, with base B and mUrl "B/srm_hy/html/home.html?id=1", page becomes
        // "html/home.html"; if that file exists under the cache's srm_hy folder, the view loads
        // its file URI plus "?id=1", otherwise mUrl itself.
        String module = QTools.getBaseUrl(this) + "/srm_hy/";
        // A URL outside the module gives an empty page, so file is the srm_hy folder itself,
        // isFile is false and the remote URL is used.
        String page = mUrl.startsWith(module) ? mUrl.substring(module.length()).split("[?#]")[0] : "";
        File file = new File(QTools.getCachePath(this) + "/srm_hy/" + page);
        mWebView.load(file.isFile() ? Uri.fromFile(file) + mUrl.substring(module.length() + page.length()) : mUrl, null);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        super.onDestroy();
    }

    public String getUrl() {
        return mUrl;
    }

    public void reload() {
        // Posted to the UI thread so that callers on other threads can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.reload();
            }
        });
    }

    /**
     * 加载地址,相对地址以当前页面为准
     */
    public void loadUrl(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mUrl = new URL(new URL(mUrl), url).toString();
                } catch (Exception e) {
                    mUrl = url;
                }
                loadPage();
            }
        });
    }

    public void startCamera(String callbackId) {
        mCallbackId = callbackId;
        mCameraIntent = CameraManager.createCameraIntent(QTools.getStorePath(this) + CameraManager.getPhotoFileName());
        startActivityForResult(mCameraIntent, REQUEST_CAMERA);
    }

    public void choosePicture(String callbackId) {
        mCallbackId = callbackId;
        // Cleared so that retrievePath does not receive a camera intent left over from an earlier
        // startCamera.
        mCameraIntent = null;
        startActivityForResult(CameraManager.createChooseImageIntent(this), REQUEST_PICTURE);
    }

    /**
     * 扫描身份证,结果以IdInfos返回
     */
    public void scanIDCard(String pageType, String callbackId) {
        mCallbackId = callbackId;
        Intent intent = new Intent(ACTION_SCAN_ID_CARD);
        intent.putExtra("pageType", pageType);
        try {
            startActivityForResult(intent, REQUEST_ID_CARD);
        } catch (Exception e) {
            mCameraManager.failPicture(callbackId, "\"scan unavailable\"");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, including a cancelled camera or scan, reports "cancel" for the
        // pending id.
        if (resultCode != RESULT_OK) {
            mCameraManager.failPicture(mCallbackId, "\"cancel\"");
            return;
        }
        if (requestCode == REQUEST_ID_CARD) {
            IdInfos idInfos = data.getParcelableExtra("idInfos");
            invokeJavascript(mCallbackId, "{\"responseData\":" + new Gson().toJson(idInfos) + "}");
            return;
        }
        // Camera and gallery results both end up here, and the file is read whole into memory.
        String path = CameraManager.retrievePath(mCameraIntent, data);
        try {
            InputStream in = new FileInputStream(new File(path));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            PictureResult pictureResult = new PictureResult();
            pictureResult.responseData = new PictureResult.Picture();
            // NO_WRAP keeps line breaks out of the Base64 text, which is spliced into a JavaScript
            // call.
            pictureResult.responseData.data = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            mCameraManager.processPicture(mCallbackId, new Gson().toJson(pictureResult));
        } catch (Exception e) {
            // Any failure to read or encode, including a null path, reports "fail".
            mCameraManager.failPicture(mCallbackId, "\"fail\"");
        }
    }

    /**
     * 回调js,成功结果
     */
    public void invokeJavascript(final String callbackId, final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // callbackId is spliced in unquoted, as raw script text, ahead of the JSON result.
                QTools.invokeJavaScript(mWebView, "javascript:hyCallbackSucc(" + callbackId + "," + json + ");");
            }
        });
    }

    public void goBack() {
        // Walks back through the page history first; the activity closes only when there is no
        // history left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (isCanBack) {
            goBack();
        } else {
            // With back disabled, the back key sends the task to the background instead of closing
            // the page.
            moveTaskToBack(true);
        }
    }
}
