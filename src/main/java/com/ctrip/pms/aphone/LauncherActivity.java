/*
 * Runs the launch screen. It records how the app was opened, then either offers to install an
 * already-downloaded APK or runs the app update check. It finally routes to the login, home,
 * module-boot or update screen. Control moves through callbacks: the update listener chooses
 * between a background login (Loader) and the module path (hasUpdate, then checkUpdateSrm). The
 * handler is the shared hub: message 0 boots the module, 3 chooses between the update screen and a
 * boot, 2 re-enters the module check, and pending 0 messages are removed before a newer decision
 * is posted.
 */
package com.ctrip.pms.aphone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.ctrip.pms.aphone.manager.LauncherManager;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.home.HomeActivity;
import com.ctrip.pms.aphone.ui.login.LoginActivity;
import com.ctrip.pms.aphone.update.APPUpdateCallback;
import com.ctrip.pms.aphone.update.UpdateManager;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.api.GlobalApi;
import com.ctrip.pms.common.api.LoginApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.LogonResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.AppPreference;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.pms.common.utils.Env;
import com.ctrip.pms.common.utils.LogUtils;
import com.ctrip.pms.common.utils.PackageUtils;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nornetec.android.srm.LogTools;
import com.nornetec.android.srm.network.RequestUtils;
import com.nornetec.android.srm.update.UpdateActivity;
import com.nornetec.android.srm.update.UpdateHelper;
import com.nornetec.android.srm.update.VersionDataParam;
import com.nornetec.android.srm.update.VersionDataResult;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.SharepreferenceManager;
import com.windmill.Windmill;
import com.windmill.callback.Callback;
import com.windmill.response.WindmillResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LauncherActivity extends BaseActivity {
    /**
     * Background login task, kept so that loadData can skip starting a second one while this one
     * runs.
     */
    private Loader loader;
    /**
     * Latest module version info, set from stored data on hasUpdate's worker thread or from the
     * server reply in checkUpdateSrm.
     */
    private VersionDataResult versionResult;
    /**
     * Taken in onCreate; checkUpdateSrm measures against it to hold the launch screen for at least
     * 4 seconds.
     */
    private long startTime;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.launcher_activity);
        startTime = SystemClock.currentThreadTimeMillis();
        // The launch mode must be registered before Loader.onPostExecute reads it to route.
        initIntents();

        //UBT TraceCode
        UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_Launcher));
        checkUpdate();
    }

    /**
     * Sets LauncherManager's launch mode from the intent action. A VIEW intent is an external
     * link, and its pmsuserid, pmsorderid and hotelid query parameters are registered. The push
     * click action sets push mode, and any other action sets nothing.
     */
    private void initIntents() {
        Intent intent = getIntent();
        String action = intent.getAction();

        //外部url
        if (Intent.ACTION_VIEW.equals(action)) {
            LauncherManager.getInstance().setLauncherModeWithWx();
            Uri url = getIntent().getData();
            // A VIEW intent without data still switches the mode but registers no ids.
            if (url != null) {
                LauncherManager.getInstance().registerPmsUserId(url.getQueryParameter("pmsuserid"));
                LauncherManager.getInstance().registerPmsOrderId(url.getQueryParameter("pmsorderid"));
                LauncherManager.getInstance().registerPmsHotelId(url.getQueryParameter("hotelid"));
            }
        } else if ("com.ctrip.pms.aphone.push.CLICK".equals(action)) {// push

            LauncherManager.getInstance().setLauncherModeWithPush();

        }
    }

    /**
     * When the recorded APK version is newer than the installed one, the file exists and
     * AppPreference.isCurDate is false, asks whether to install it; for example, recorded 30
     * against installed 29 with the file present shows the dialog. Otherwise it runs the app
     * update check, whose listener continues the launch. The auto-update service is started after
     * either branch.
     */
    private void checkUpdate() {
        int newAppVersion = AppPreference.getNewAppVersionCode(mContext);
        if ((newAppVersion > PackageUtils.getVersionCode(mContext)) && new File(Env.NewApkFilePath).exists() && (!AppPreference.isCurDate(mContext))) {
            // Recorded before the dialog is shown, so the prompt does not reappear while isCurDate
            // stays true.
            AppPreference.setCurDate(mContext);
            MyAlertDialog.show(mContext, "客栈通新版本已在WIFI环境完成下载,立即安装吗?", "取消", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Declining the install continues the normal launch: a logged-in user gets the
                    // module check, and anyone else gets the background login.
                    if (SharepreferenceManager.getBoolean(LauncherActivity.this, "is_logined")) {
                        if (!hasUpdate()) {
                            checkUpdateSrm();
                        }
                    } else {
                        loadData();
                    }
                }
            }, "确定", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Hands the downloaded APK to the system installer; the launcher itself is not
                    // closed here.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(Env.NewApkFilePath)), "application/vnd.android.package-archive");
                    startActivity(intent);
                }
            });

        } else {
            APPUpdateCallback callback = new APPUpdateCallback(mContext, new APPUpdateCallback.UpdateListener() {

                @Override
                public void call() {
                    // With a saved account and password but an empty cookie, goes straight to the
                    // login screen and closes the launcher, skipping the background login.
                    if (!TextUtils.isEmpty(UserPreference.getPassword(LauncherActivity.this)) && !TextUtils.isEmpty(UserPreference.getAccount(LauncherActivity.this))
                            && TextUtils.isEmpty(UserPreference.getCookie(LauncherActivity.this))) {
                        Intent gotoLogin = new Intent(mContext, LoginActivity.class);
                        startActivity(new Intent(gotoLogin));
                        finish();
                    } else {
                        boolean is_logined = SharepreferenceManager.getBoolean(LauncherActivity.this, "is_logined");
                        // checkUpdateSrm runs only when hasUpdate has not already scheduled an
                        // update path.
                        if (is_logined) {
                            if (!hasUpdate()) {
                                checkUpdateSrm();
                            }
                        } else {
                            loadData();
                        }
                    }

                }
            });


            UpdateManager update = new UpdateManager(mContext, callback);
            // The callback needs the manager reference, so it is set before checkUpdate starts.
            callback.update = update;
            update.checkUpdate();

        }
        // The explicit package limits the service intent to this app.
        startAutoUpdateService();

    }

    @Override
    protected boolean needLogin() {
        return false;
    }

    /**
     * True only while a Loader exists and reports running.
     */
    private boolean isLoading() {
        return (loader != null && loader.isRunning());
    }

    private void loadData() {
        if (isLoading()) {
            return;
        }

        loader = new Loader(this);
        loader.execute();
    }

    private void startAutoUpdateService() {
        Intent service = new Intent();
        service.setPackage(getPackageName());
        service.setAction("com.ctrip.pms.autoupdate.service");
        startService(service);
    }

    /**
     * Delay in milliseconds before the navigation messages posted by hasUpdate and by message 2.
     */
    private long delayTime = 3000;
    /**
     * Created as a field of the activity, so its messages are handled on the thread that built the
     * activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent();
            switch (msg.what) {
                // Boots the current module and closes the launcher.
                case 0:
                    QTools.openBoot(LauncherActivity.this);
                    finish();
                    break;
                // Closes the launcher and opens the update screen in a new task.
                case 1:
                    finish();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(LauncherActivity.this, UpdateActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                // Re-runs the module check. If no update path was chosen, it queries the server
                // and also schedules a fallback boot after delayTime, which the server reply may
                // cancel and reschedule.
                case 2:
                    if (!hasUpdate()) {
                        checkUpdateSrm();
                        handler.sendEmptyMessageDelayed(0, delayTime);
                    }
                    break;
                // With no stored module version string, boots directly. If a version is stored and
                // its file exists under the store path, opens the update screen with showFlag set.
                // Otherwise it boots.
                case 3:
                    String moduleVersion = DataStore.getString(QTools.getModuleVersion(LauncherActivity.this), LauncherActivity.this);
                    if (TextUtils.isEmpty(moduleVersion)) {
                        QTools.openBoot(LauncherActivity.this);
                        finish();
                        return;
                    }
                    File file = new File(QTools.getStorePath(LauncherActivity.this) + moduleVersion);
                    if (file.exists()) {
                        Intent intent2 = new Intent();
                        intent2.setClass(LauncherActivity.this, UpdateActivity.class);
                        intent2.putExtra("showFlag", true);
                        startActivity(intent2);
                        finish();
                    } else {
                        QTools.openBoot(LauncherActivity.this);
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Returns true when an update path was scheduled, and callers then skip their own server
     * check. A pending module (flag "1" with stored version info) is updated on a worker thread,
     * which posts message 3 if upDateLocalModule reports a new version and message 0 if not. A
     * new-function marker from the application or from storage is consumed and posts message 3.
     * Both paths first drop any pending message 0 so an older boot cannot fire first.
     */
    private boolean hasUpdate() {
        VersionDataResult versionData = (VersionDataResult) DataStore.getData(Constant.NEW_MODULE_VERSION_INFO, VersionDataResult.class, LauncherActivity.this);
        String newModuleFlag = DataStore.getString(Constant.NEW_MODULE_FLAG, "0", LauncherActivity.this);
        if ("1".equals(newModuleFlag) && versionData != null) {
            handler.removeMessages(0);
            // The module update runs off the handler's thread, and its result comes back through
            // the handler.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    versionResult = (VersionDataResult) DataStore.getData(Constant.NEW_MODULE_VERSION_INFO, VersionDataResult.class, LauncherActivity.this);
                    UpdateHelper updateHelper = new UpdateHelper(LauncherActivity.this);
                    boolean hasNewVersion = updateHelper.upDateLocalModule();
                    if (hasNewVersion) {
                        handler.sendEmptyMessageDelayed(3, delayTime);
                    } else {
                        handler.sendEmptyMessageDelayed(0, delayTime);
                    }
                }
            }).start();
            return true;
        } else if (MyApplication.hasNewModuleWithApp || DataStore.getString(Constant.HAS_NEW_FUNCTION, "0", LauncherActivity.this).equals("1")) {
            handler.removeMessages(0);
            // Resetting both markers makes this path fire only once per marker.
            MyApplication.hasNewModuleWithApp = false;
            DataStore.saveString(Constant.HAS_NEW_FUNCTION, "0", LauncherActivity.this);
            handler.sendEmptyMessageDelayed(3, delayTime);
            return true;
        }
        return false;
    }

    /**
     * Sends the module version, taken from stored version info or from the installed module when
     * none is stored, with a fixed app version "1000" to the version endpoint. It is sent both as
     * a JSON "param" field and through RequestUtils.getParamString on the URL.
     */
    private void checkUpdateSrm() {
        VersionDataParam param = new VersionDataParam();
        VersionDataResult versionData = (VersionDataResult) DataStore.getData(Constant.VERSION_INFO, VersionDataResult.class, LauncherActivity.this);
        if (versionData != null) {
            param.moduleVersion = versionData.moduleVersion;
            param.appVersion = "1000";
        } else {
            param.moduleVersion = QTools.getLocalModuleVersin(LauncherActivity.this);
            param.appVersion = "1000";
        }
        Map<String, String> params = new HashMap<String, String>();
        String data = new Gson().toJson(param);
        params.put("param", data);
        LogTools.printNetRequest("URL : " + QTools.getBaseUrl(LauncherActivity.this) + "/v2/m/api/version/info");
        LogTools.printNetRequest("参数 : param=" + data);
        Windmill.post(LauncherActivity.this, QTools.getBaseUrl(LauncherActivity.this) + "/v2/m/api/version/info" + RequestUtils.getParamString(param)).params(params).build().execute(new Callback<VersionDataResult>() {

            @Override
            public void onSuccess(VersionDataResult object) {
                LogTools.printNetRequest("返回 : success! " + QTools.getBaseUrl(LauncherActivity.this) + "/v2/m/api/version/info");
                // Replies that arrive after the activity is finishing are ignored.
                if (!LauncherActivity.this.isFinishing()) {
                    versionResult = object;
                    // A null reply leaves any already scheduled boot in place.
                    if (versionResult != null) {
                        boolean breakFlag = UpdateHelper.getUpdateMode(versionResult, LauncherActivity.this, new MyUpdateChoiceListener(), false);
                        // On true only the pending boot is dropped, and the next step is left to
                        // the helper or to MyUpdateChoiceListener.
                        if (breakFlag) {
                            handler.removeMessages(0);
                        } else {
                            handler.removeMessages(0);
                            // The boot is rescheduled so the launcher shows for at least 4 seconds
                            // after onCreate. For example, 1500 ms elapsed gives a delay of 2500
                            // ms, and 4000 ms or more boots at once.
                            long time = SystemClock.currentThreadTimeMillis();
                            if (time - startTime >= 4 * 1000) {
                                handler.sendEmptyMessage(0);
                            } else {
                                handler.sendEmptyMessageDelayed(0, 4 * 1000 - (time - startTime));
                            }
                        }
                    }
                }
            }

            @Override
            public VersionDataResult parseResponse(WindmillResponse windmillResponse)
                    throws Exception {
                String temp = windmillResponse.httpResponse.body().string();
                // Only the "data" member of the JSON reply is mapped to VersionDataResult.
                JSONObject data = new JSONObject(temp).optJSONObject("data");
                Gson g = new GsonBuilder().serializeNulls().create();
                VersionDataResult versionDataResult = g.fromJson(data.toString(), VersionDataResult.class);
                return versionDataResult;
            }


            // On failure, any pending boot is replaced with an immediate one.
            @Override
            public void onError() {
                LogTools.printNetRequest("返回 : error! " + QTools.getBaseUrl(LauncherActivity.this) + "/v2/m/api/version/info");
                if (!LauncherActivity.this.isFinishing()) {
                    handler.removeMessages(0);
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Passed to UpdateHelper.getUpdateMode: choice boots after 200 ms, and cancel does nothing
     * here.
     */
    public class MyUpdateChoiceListener implements UpdateHelper.UpdateChoiceListener {

        @Override
        public void cancel() {

        }

        @Override
        public void choice() {
            handler.sendEmptyMessageDelayed(0, 200);
        }

    }

    /**
     * Logs in in the background with the saved credentials, then routes by launch mode and login
     * flags in onPostExecute.
     */
    private class Loader extends BaseLoader {
        public Loader(Activity activity) {
            super(activity);
        }

        @Override
        protected boolean onPreExecute() {
            return true;
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            try {
                // Holds the launch screen for 2 seconds before logging in.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                LogUtils.e(e.toString(), e);
            }

            String account = UserPreference.getAccount(LauncherActivity.this);
            String pwd = UserPreference.getPassword(LauncherActivity.this);

            // Missing credentials and a failed or absent login reply all yield null, and
            // onPostExecute still routes on that.
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
                return null;
            }
            String cookie = GlobalApi.getCookieString(LauncherActivity.this);
            LogonResponse response = LoginApi.logon(LauncherActivity.this, account, pwd, cookie, "aPhone");

            if (response == null || !response.isSuccess()) {
                return null;
            }
            return response;
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            // No navigation happens once the activity is finishing.
            if (isFinishing()) {
                return true;
            }
            LogonResponse response = (LogonResponse) result;
            boolean is_logined_kzt = SharepreferenceManager.getBoolean(LauncherActivity.this, "is_logined_kzt");

            // Normal launch: goes home only when both login flags are set, refreshing the shared
            // hotel list when the reply has entries; otherwise opens login. A null reply still
            // goes home if the stored flags are set, and the hotel list is left as it was.
            if (LauncherManager.getInstance().isNormalLauncherMode()) {
                if (UserPreference.isLogin(mContext) && is_logined_kzt) {
                    startActivity(new Intent(LauncherActivity.this, HomeActivity.class));
                    if (response != null && response.HotelList != null && response.HotelList.size() > 0) {
                        MyApplication.hotelList.clear();
                        MyApplication.hotelList.addAll(response.HotelList);
                    }
                } else {
                    //直接到登陆页
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                }
            } else { //from push or wx
                if (LauncherManager.getInstance().isWxLauncherMode()) {
                    if (UserPreference.isLogin(mContext) && is_logined_kzt) {
                        // For a link launch, a logged-in user is sent to login when
                        // LauncherManager says the account must switch, and home otherwise.
                        if (LauncherManager.getInstance().isNeedSwitchAccount(mContext)) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(mContext, HomeActivity.class));
                        }

                    } else {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        startActivity(intent);
                    }
                } else if (LauncherManager.getInstance().isPushLauncherMode()) {
                    if (UserPreference.isLogin(mContext) && is_logined_kzt) {
                        startActivity(new Intent(mContext, HomeActivity.class));
                    } else {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
            // The launcher closes after routing in every mode.
            finish();
            return true;
        }
    }

}
