/*
 * Drives the sign-in screen: it checks the user name and password fields, runs a background logon
 * through Loader, and then takes one of two paths depending on whether the response carries a
 * token. With a token, loginSrm trades it for user info over HTTP, stores that info in shared
 * preferences, sets a push alias and starts a module version check in checkUpdateSrm. Without a
 * token, the account, password and hotel list are stored, the push SDK is registered and
 * HomeActivity is opened. A toggle picks between two login methods and swaps the remembered user
 * names, and CheckcodeLoader shows or hides the captcha area. A Handler routes the outcome of
 * version checks to the boot screen or the update screen, and isLoading stops a second logon or
 * forgot-password request from starting while a logon is running.
 */
package com.ctrip.pms.aphone.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ctrip.pms.aphone.MyApplication;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ServerUrlSetActivity;
import com.ctrip.pms.aphone.manager.LauncherManager;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.home.HomeActivity;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.api.LoginApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.LogonResponse;
import com.ctrip.pms.common.api.response.RiskCheckResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.AppPreference;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.pms.common.utils.LoginUtils;
import com.ctrip.pms.common.utils.TelephonyUtils;
import com.ctrip.pms.common.views.CleanableAutoCompleteTextView;
import com.ctrip.pms.common.views.MyProgressDialog;
import com.ctrip.pms.common.views.MyToast;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.google.gson.Gson;
import com.nornetec.android.srm.LogTools;
import com.nornetec.android.srm.dialog.DialogFactory;
import com.nornetec.android.srm.network.RequestUtils;
import com.nornetec.android.srm.update.UpdateActivity;
import com.nornetec.android.srm.update.UpdateHelper;
import com.nornetec.android.srm.update.VersionDataParam;
import com.nornetec.android.srm.update.VersionDataResult;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.JpushUtils;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.SharepreferenceManager;
import com.windmill.Windmill;
import com.windmill.callback.Callback;
import com.windmill.callback.StringCallback;
import com.windmill.response.WindmillResponse;

import ctrip.android.pushsdk.PushSDK;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, text and toggle listener, so those callbacks all read and write
 * the same view fields below.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher, CompoundButton.OnCheckedChangeListener {

    private CleanableAutoCompleteTextView userNameEditText;
    private EditText passwordEditText;
    private TextView loginButton;
    private ToggleButton loginMethodSwitcher;
    private View forgetText;
    private ImageView refreshCheckcode;
    /**
     * Latest risk-check result; its CaptchaID goes out with the next logon, and it stays null
     * until the first risk check completes.
     */
    private RiskCheckResponse riskCheckResponse;
    private ImageView checkcode;
    private EditText checkcodeET;
    private View checkcodeArea;
    /**
     * Set by login() for each attempt; isLoading reads its running state, and it is null until the
     * first attempt.
     */
    private Loader loader;
    /**
     * Rebuilt whenever the login method changes, so the drop-down lists only names saved for the
     * current method.
     */
    private ArrayAdapter<String> adapter;

    /**
     * Written both by the version-check callback on the main thread and by the worker thread
     * started in hasUpdate.
     */
    private VersionDataResult versionResult;


    /**
     * Shared by the forgot-password and token-exchange requests; each callback checks isShowing
     * before dismissing, so onError followed by onFinish dismisses only once.
     */
    private MyProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        initViews();
        // The stored login method decides both which saved names fill the drop-down and the
        // toggle's starting state.
        String loginMethod = UserPreference.getLoginMethod(this);
        LinkedList<String> nameList = LoginUtils.getLoginUsernamesByLoginMethod(this, loginMethod);
        adapter = new ArrayAdapter<String>(this, R.layout.login_auto_complete_item, nameList);
        userNameEditText.setAdapter(adapter);
        userNameEditText.setDropDownVerticalOffset(-5);
        // Any letter case of "EBooking" counts; every other value, including null, leaves the
        // toggle unchecked.
        if ("EBooking".equalsIgnoreCase(loginMethod)) {
            // The listener is already registered in initViews, so a change of checked state here
            // runs onCheckedChanged, which reloads the names for that method and clears the
            // password.
            loginMethodSwitcher.setChecked(true);
        } else {
            loginMethodSwitcher.setChecked(false);
        }
        findViewById(R.id.user_name_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userNameEditText.showDropDown();
            }
        });
        // Setting the text also fires afterTextChanged, which clears the password field.
        if (nameList != null && nameList.size() > 0) {
            userNameEditText.setText(nameList.get(0));
        }
        // Only when a session already exists and the launcher state asks for an account switch are
        // the stored credentials filled in and a choice offered: continuing clears the launcher
        // state and logs in, while switching empties both fields.
        if (UserPreference.isLogin(mContext) && LauncherManager.getInstance().isWxLauncherMode()
                && LauncherManager.getInstance().isNeedSwitchAccount(mContext)) {
            userNameEditText.setText(UserPreference.getAccount(mContext));
            // The password must be set after the user name, because changing the name clears the
            // password through afterTextChanged.
            passwordEditText.setText(UserPreference.getPassword(mContext));

            MyAlertDialog.show(mContext, "您目前登录客栈通的帐号不是微信所绑定的客栈通帐号,将无法处理刚才微信提醒的新订单。\n请确认是否仍用此帐号登录客栈通?", "继续登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LauncherManager.getInstance().clean();
                    login();
                }
            }, "切换帐号", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userNameEditText.setText("");
                    passwordEditText.setText("");
                }
            });
        }
        // The dialog cannot be cancelled by the user, so it stays up until a request callback
        // dismisses it.
        progressDialog = new MyProgressDialog(this);
        progressDialog.setCancelable(false);
    }

    @Override
    protected boolean needLogin() {
        return false;
    }

    /**
     * Looks up the views and wires their listeners; onCreate relies on these fields being set
     * before it uses them.
     */
    private void initViews() {
        loginButton = (TextView) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        userNameEditText = (CleanableAutoCompleteTextView) findViewById(R.id.user_name_edit);
        userNameEditText.addTextChangedListener(this);
        passwordEditText = (EditText) findViewById(R.id.user_password_edit);
        loginMethodSwitcher = (ToggleButton) findViewById(R.id.login_switch);
        loginMethodSwitcher.setOnCheckedChangeListener(this);
        loginMethodSwitcher.setCompoundDrawablePadding(15);
        forgetText = findViewById(R.id.login_forget);
        forgetText.setOnClickListener(this);
        // Leaving the user name field runs a quiet risk check with no progress dialog or toast, so
        // the captcha area can appear before login is pressed.
        userNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    new CheckcodeLoader(LoginActivity.this).setShowProgressDialog(false).setShowToast(false).execute();
                }
            }
        });
        checkcodeArea = findViewById(R.id.login_checkcode_area);
        checkcode = (ImageView) findViewById(R.id.user_checkcode);
        checkcodeET = (EditText) findViewById(R.id.user_checkcode_edit);
        refreshCheckcode = (ImageView) findViewById(R.id.user_refresh_image);
        refreshCheckcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual refresh uses the loader's default settings, unlike the quiet check run
                // when focus is lost.
                new CheckcodeLoader(LoginActivity.this).execute();
            }
        });
        // The captcha area stays hidden until a risk check reports Display as true.
        checkcodeArea.setVisibility(View.GONE);

        TextView textView = (TextView)findViewById(R.id.btn_setting);
        textView.setOnClickListener(this);
        String environment = getString(R.string.environment);
        // The settings button that opens the server URL screen is hidden only when the environment
        // string resource is exactly "0".
        if ("0".equals(environment)){
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; clicks from any other view fall through and do nothing.
        if (v.getId() == R.id.login_button) {
            login();
        } else if (v.getId() == R.id.login_forget) {
            forgetPassword();
        }else if(v.getId() == R.id.btn_setting){
            Intent intent = new Intent(this, ServerUrlSetActivity.class);
            startActivity(intent);
        }

    }


    /**
     * {@inheritDoc}
     */
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    /**
     * {@inheritDoc}
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * {@inheritDoc}
     */
    public void afterTextChanged(Editable s) {
        // Any edit to the user name wipes the password, so a password typed for one name is not
        // kept for another.
        passwordEditText.setText(null);
    }

    /**
     * Skipped while a logon is running. Otherwise it posts the trimmed account to the isTransfer
     * endpoint, and the returned "data" value chooses the next screen.
     */
    private void forgetPassword(){
        if (!isLoading()) {
            if (TextUtils.isEmpty(userNameEditText.getText().toString().trim())) {

                MyToast.show(LoginActivity.this, getString(R.string.login_username_empty), Toast.LENGTH_SHORT);

                return;
            }

            String account = userNameEditText.getText().toString().trim();
            Map<String, String> params = new HashMap<>();
            params.put("loginAccount ", account);
            LogTools.printNetRequest("URL : " + getString(R.string.SRM_BASE_URL) + "/c/api/kzt/isTransfer");
            LogTools.printNetRequest("参数 : loginAccount=" + account);
            Windmill.post(this, getString(R.string.SRM_BASE_URL) + "/c/api/kzt/isTransfer").params(params).build().execute(new StringCallback() {
                @Override
                public void onError() {
                    LogTools.printNetRequest("返回 : error! " + getString(R.string.SRM_BASE_URL) + "/c/api/kzt/isTransfer");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(LoginActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String s) {
                    LogTools.printNetRequest("返回 : success! " + getString(R.string.SRM_BASE_URL) + "/c/api/kzt/isTransfer 返回结果 : " + s);
                    try {
                        JSONObject json = new JSONObject(s);
                        // getString throws when "data" is missing, which lands in the catch below
                        // and shows the same failure toast.
                        String data = json.getString("data");
                        if (TextUtils.isEmpty(data)) {
                            Toast.makeText(LoginActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                        } else {
                            // The comparison is case-sensitive: "T" opens the phone screen, "F"
                            // opens the reset page in a web view, and any other non-empty value,
                            // such as "t", shows the upgrade dialog.
                            if ("T".equals(data)) {
                                //跳转至修改手机
                                LoginActivity.this.startActivity(new Intent(LoginActivity.this, LoginForgetPhone.class));
                            } else if ("F".equals(data)) {
                                //未被迁移，重置密码
                                QTools.openWebView(LoginActivity.this, "/srm_hy/html/resetPwd.html");
                            } else {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                new DialogFactory(LoginActivity.this).showDialog("提示", "系统升级中，请稍后登录!");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(LoginActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }


    /**
     * Checks run in order: empty name, empty password, then a trimmed password shorter than 6
     * characters. For example, " abc12 " trims to 5 characters and is rejected before any request
     * is made.
     */
    private void login() {
        if (!isLoading()) {
            if (TextUtils.isEmpty(userNameEditText.getText().toString().trim())) {

                MyToast.show(LoginActivity.this, getString(R.string.login_username_empty), Toast.LENGTH_SHORT);

                return;
            } else if (TextUtils.isEmpty(passwordEditText.getText().toString().trim())) {

                MyToast.show(LoginActivity.this, getString(R.string.login_password_empty), Toast.LENGTH_SHORT);

                return;
            } else if (passwordEditText.getText().toString().trim().length() < 6) {

                MyToast.show(LoginActivity.this, getString(R.string.login_password_length), Toast.LENGTH_SHORT);
                return;
            }

            // Both values are trimmed, so leading and trailing spaces are never part of what is
            // sent.
            String account = userNameEditText.getText().toString().trim();
            String password = passwordEditText.getText().toString().trim();
            // A new Loader is made for each attempt and kept in the field so isLoading can see it.
            loader = new Loader(this);
            loader.execute(account, password);
        }
    }



    /**
     * Trades the logon token for user details; the token is sent twice, as "token" and "_t", along
     * with the device id as "_m".
     */
    private void loginSrm(final String token){
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("_t", token);
        params.put("_m", QTools.getDeviceId(this));
        LogTools.printNetRequest("URL : " + QTools.getBaseUrl(this) + "/v2/c/api/account/queryUserByToken");
        // only the parameter names are logged, the values carry the login token
        LogTools.printNetRequest("参数 : " + params.keySet());
        Windmill.post(this, QTools.getBaseUrl(this) + "/v2/c/api/account/queryUserByToken").params(params).build().execute(new StringCallback() {
            @Override
            public void onError() {
                LogTools.printNetRequest("返回 : error! " + QTools.getBaseUrl(LoginActivity.this) + "/v2/c/api/account/queryUserByToken");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(LoginActivity.this,"登录失败，请重试！",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String s) {
                LogTools.printNetRequest("返回 : success! " + QTools.getBaseUrl(LoginActivity.this) + "/v2/c/api/account/queryUserByToken");
                try {
                    JSONObject json = new JSONObject(s);
                    String code = json.getString("code");
                    String msg = json.getString("msg");
                    // Only code "0000" counts as success; any other code shows the server's msg as
                    // a toast.
                    if ("0000".equals(code)){
                        // Edits the raw response text so the data object gains token and isKzt
                        // fields. For example, {"data":{"userId":"a-b"}} with token 123 becomes
                        // {"data":{"token":123,"isKzt":"true","userId":"a-b"}}. The match needs
                        // the exact text with no space after the colon.
                        String s1 = s.replace("\"data\":{","\"data\":{\"token\":" + token + ",\"isKzt\":\"true\",");
                        String dataStr = new JSONObject(s1).getString("data");

                        // The data object is wrapped under a responseData key before it is stored
                        // as userInfo.
                        dataStr = "{\"responseData\":" + dataStr + "}";
                        SharepreferenceManager.setString(LoginActivity.this, "userInfo", dataStr);

                        // userId is read from the unedited response. Hyphens become underscores,
                        // so "a-b-c" is stored and set as the alias "a_b_c", and an empty id is
                        // skipped.
                        String jpushKey = json.getJSONObject("data").getString("userId");
                        if (!TextUtils.isEmpty(jpushKey)) {
                            jpushKey = jpushKey.replace("-", "_");
                            SharepreferenceManager.setString(LoginActivity.this, "jpush_alias_key", jpushKey);
                            JpushUtils.getInstall(MyApplication.getContext()).setAlias(jpushKey);
                        }
                        // The logged-in flag is written only after the user info and alias steps;
                        // if any of them throws, the catch below skips it.
                        SharepreferenceManager.setBoolean(LoginActivity.this, "is_logined", true);

                        // The version check that follows decides, through the handler, whether the
                        // boot screen or the update screen opens.
                        checkUpdateSrm();

                    } else{
                        Toast.makeText(LoginActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The dialog is shown only if it is not already visible.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * True only while the current logon Loader runs; the risk-check loaders are not tracked here.
     */
    private boolean isLoading() {
        return loader != null && loader.isRunning();
    }

    /**
     * Runs the risk check in the background for the trimmed user name with the stored cookie.
     */
    private class CheckcodeLoader extends BaseLoader {

        public CheckcodeLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... objects) {
            return LoginApi.riskCheck(activity, userNameEditText.getText().toString().trim(), UserPreference.getCookie(LoginActivity.this));
        }

        protected boolean onPostExecute(BaseResponse result) {
            // The response is cast and stored for the next logon only when the base class's
            // onPostExecute returns false; this method returns true in every case.
            if (!super.onPostExecute(result)) {
                RiskCheckResponse resp = LoginActivity.this.riskCheckResponse = (RiskCheckResponse) result;

                // When Display is false, the area is hidden and the typed code is cleared, because
                // Loader sends whatever checkcodeET holds.
                if (resp.Display) {
                    checkcodeArea.setVisibility(View.VISIBLE);
                    checkcode.setImageBitmap(resp.getCaptchaImage());
                } else {
                    checkcodeArea.setVisibility(View.GONE);
                    checkcodeET.setText("");
                }
            }
            return true;
        }
    }

    /**
     * Runs the logon in the background and records which login method was used, for the result
     * handling in onPostExecute.
     */
    private class Loader extends BaseLoader {

        private String account;
        private String password;
        private boolean isPms;

        public Loader(Activity activity) {
            super(activity);
        }

        @Override
        public boolean isShowProgressDialog() {
            return super.isShowProgressDialog();
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            account = (String) params[0];
            password = (String) params[1];

            // A checked toggle saves the EBooking method and sets isPms to false; an unchecked
            // toggle saves the PMS method.
            if (loginMethodSwitcher.isChecked()) {
                UserPreference.setLoginMethodToEBooking(activity);
                isPms = false;
            } else {
                UserPreference.setLoginMethodToPMS(activity);
                isPms = true;
            }
            String captchaId = null;
            // captchaId stays null until a risk check has returned a response.
            if (riskCheckResponse != null) {
                captchaId = riskCheckResponse.CaptchaID;
            }
            return LoginApi.logon(LoginActivity.this, account, password, checkcodeET.getText().toString().trim(), captchaId, UserPreference.getCookie(LoginActivity.this),"aPhone");
        }

        protected boolean onPostExecute(BaseResponse result) {
            // When the base class reports the result as handled and the logon did not succeed, a
            // fresh risk check runs so a captcha can appear for the next try.
            if (super.onPostExecute(result)) {
                if (result != null && !result.isSuccess()) {
                    new CheckcodeLoader(activity).execute();
                }
            } else {
                LogonResponse response = (LogonResponse) result;
                if (response != null) {
                    // A non-empty token sends the user down the token-exchange path, and the name
                    // is saved under "Pms" whatever the toggle shows.
                    if (!TextUtils.isEmpty(response.token)){
                        loginSrm(response.token);

                        LoginUtils.saveLoginUsernameByMethod(activity, account, "Pms");

                    } else {
                        // Without a token, the name is saved under the toggle's method and the
                        // credentials are stored before HomeActivity opens.
                        if (isPms) {
                            LoginUtils.saveLoginUsernameByMethod(activity, account, "Pms");
                        } else {
                            LoginUtils.saveLoginUsernameByMethod(activity, account, "EBooking");
                        }
                        SharepreferenceManager.setBoolean(LoginActivity.this, "is_logined_kzt", true);
                        UserPreference.setAccount(LoginActivity.this, account);
                        UserPreference.setPassword(LoginActivity.this, password);
                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(intent);
                        // A null or empty hotel list leaves MyApplication.hotelList as it was.
                        if (response.HotelList != null && response.HotelList.size() > 0) {
                            MyApplication.hotelList.clear();
                            MyApplication.hotelList.addAll(response.HotelList);
                        }
                        // The push client id is the user id and device id joined by a comma; for
                        // example, user 42 on device X gives "42,X", and the same string is stored
                        // as the push id.
                        initPushSDK(response.UserId + "," + TelephonyUtils.getDeviceId(LoginActivity.this));
                        AppPreference.setPushId(LoginActivity.this, response.UserId + "," + TelephonyUtils.getDeviceId(LoginActivity.this));
                        LoginActivity.this.finish();
                    }
                }
            }
            return true;

        }
    }

    /**
     * Sets the server, then registers the given client id, then starts push, in that order.
     */
    public void initPushSDK(String appClientId) {
        PushSDK push = PushSDK.getInstance(this.getApplication());
        push.enableLog(true);// TODO 如果版本产品无需日志，修改为false
        // type is a local constant 0, so the first case's server settings are the ones applied.
        int type = 0;//0线上
        switch (type) {
            case 0:
                push.setServerConfig("push-gateway.example", 80);
                break;
            case 3:
                push.setServerConfig("10.2.25.125", 8080);
                break;
            default:
                push.setServerConfig("10.2.9.158", 8080);
                break;
        }
        push.registerApp(appClientId);
        push.startPush();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String loginMethod;
        View registerHint = findViewById(R.id.login_register_hint);
        if (isChecked) {
            UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_login_ebooking));
            registerHint.setVisibility(View.GONE);
            userNameEditText.setHint(R.string.login_ebooking_username_text);
            passwordEditText.setHint(R.string.login_ebooking_password_text);
            loginMethodSwitcher.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_left_blue, 0, 0, 0);
            loginMethod = "EBooking";
        } else {
            UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_login_pms));
            registerHint.setVisibility(View.VISIBLE);
            userNameEditText.setHint(R.string.login_username_text);
            passwordEditText.setHint(R.string.login_password_text);
            loginMethodSwitcher.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right_blue, 0);
            loginMethod = "Pms";
        }

        LinkedList<String> nameList = LoginUtils.getLoginUsernamesByLoginMethod(this, loginMethod);
        adapter = new ArrayAdapter<String>(this, R.layout.login_auto_complete_item, nameList);
        userNameEditText.setAdapter(adapter);
        // Fills in the first saved name or clears the field; in both cases the password is cleared
        // as well.
        if (nameList.size() > 0) {
            userNameEditText.setText(nameList.get(0));
        } else {
            userNameEditText.setText("");
        }
        passwordEditText.setText("");
        userNameEditText.dismissDropDown();
    }

    /**
     * Created on the main thread without an explicit Looper, so messages posted from the worker
     * thread in hasUpdate are handled on the main thread. The message codes mean: 0 opens the boot
     * screen, 1 opens the update screen, 2 checks for a local module update first, and 3 opens the
     * update screen when the new-function file exists.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent();
            switch (msg.what) {

                // 进入主界面
                case 0:

                    QTools.openBoot(LoginActivity.this);
                    finish();
                    break;

                case 1:
                    finish();

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    intent.setClass(LoginActivity.this, UpdateActivity.class);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LoginActivity.this.startActivity(intent);

                    break;
                case 2:
                    // When hasUpdate finds nothing to install, this runs the remote version check
                    // and also posts 0 right away.
                    if (!hasUpdate()) {
                        checkUpdateSrm();

                        handler.sendEmptyMessage(0);
                    }

                    break;
                case 3:
                    // Looks up a stored relative path keyed by the current module version; an
                    // empty value goes straight to the boot screen.
                    String newFunctionPath = DataStore.getString(QTools.getModuleVersion(LoginActivity.this), LoginActivity.this);
                    if (TextUtils.isEmpty(newFunctionPath)) {
                        QTools.openBoot(LoginActivity.this);
                        finish();
                        break;
                    }
                    // The path is resolved against the app's store path, and the update screen
                    // with showFlag opens only if that file exists.
                    File file = new File(QTools.getStorePath(LoginActivity.this) + newFunctionPath);
                    if (file.exists()) {
                        Intent intent1 = new Intent();
                        intent1.setClass(LoginActivity.this, UpdateActivity.class);
                        intent1.putExtra("showFlag", true);
                        LoginActivity.this.startActivity(intent1);
                        finish();
                    } else {
                        QTools.openBoot(LoginActivity.this);
                        finish();
                    }

                    break;
            }
        }
    };

    /**
     * Handles three cases. A pending new module (flag "1" with stored info) is installed on a
     * worker thread, which then posts 3 or 0. A module bundled with the app, or HAS_NEW_FUNCTION
     * set to "1", clears both flags and posts 3. Otherwise it returns false. Each true branch
     * first removes any queued 0 so the boot jump does not race the update screen.
     */
    private boolean hasUpdate() {
        boolean hasToUpdate = true;
        VersionDataResult newData = (VersionDataResult) DataStore.getData(Constant.NEW_MODULE_VERSION_INFO, VersionDataResult.class, this);
        String newModuleFlag = DataStore.getString(Constant.NEW_MODULE_FLAG, "0", this);
        if ("1".equals(newModuleFlag) && newData != null) {
            handler.removeMessages(0);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    versionResult = (VersionDataResult) DataStore.getData(Constant.NEW_MODULE_VERSION_INFO, VersionDataResult.class, LoginActivity.this);
                    UpdateHelper updateHelper = new UpdateHelper(LoginActivity.this);
                    // upDateLocalModule runs off the main thread; its result reaches the UI only
                    // through the handler message.
                    boolean hasNewVersion = updateHelper.upDateLocalModule();
                    if (hasNewVersion) {
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }
            }).start();
        } else if (MyApplication.hasNewModuleWithApp ||
                DataStore.getString(Constant.HAS_NEW_FUNCTION, "0", this).equals("1")) {
            handler.removeMessages(0);
            MyApplication.hasNewModuleWithApp = false;
            DataStore.saveString(Constant.HAS_NEW_FUNCTION, "0", this);
            handler.sendEmptyMessage(3);
        } else {
            hasToUpdate = false;
        }
        return hasToUpdate;
    }

    /**
     * Sends the stored module version if one exists, otherwise the local one, with appVersion
     * fixed at "1000". The param goes out both as a query string and as the form field "param".
     */
    private void checkUpdateSrm() {
        VersionDataParam param = new VersionDataParam();

        VersionDataResult versionData = (VersionDataResult) DataStore.getData(Constant.VERSION_INFO, VersionDataResult.class, this);
        if (versionData != null) {
            param.moduleVersion = versionData.moduleVersion;
            param.appVersion = "1000";
        } else {
            param.moduleVersion = QTools.getLocalModuleVersin(this);
            param.appVersion = "1000";
        }

        Map<String, String> params = new HashMap<>();
        String data = new Gson().toJson(param);
        params.put("param", data);
        LogTools.printNetRequest("URL : " + QTools.getBaseUrl(this) + "/v2/m/api/version/info");
        LogTools.printNetRequest("参数 : param=" + data);
        Windmill.post(this, QTools.getBaseUrl(this) + "/v2/m/api/version/info" + RequestUtils.getParamString(param)).params(params).build().execute(new Callback<VersionDataResult>() {
            @Override
            public void onSuccess(VersionDataResult versionDataResult) {
                LogTools.printNetRequest("返回 : success! " + QTools.getBaseUrl(LoginActivity.this) + "/v2/m/api/version/info");
                // Results that arrive after the activity has begun finishing are ignored.
                if (!isFinishing()) {
                    versionResult = versionDataResult;
                    boolean breakFlag = false;
                    if (versionResult != null) {


                        // Both branches remove any queued 0 first. A true result leaves navigation
                        // to the update flow and its listener, a false one posts 0, and a null
                        // result posts nothing, so the screen stays where it is.
                        breakFlag = UpdateHelper.getUpdateMode(versionResult, LoginActivity.this, new MyUpdateChoiceListener(), false);
                        if (breakFlag) {

                            handler.removeMessages(0);

                        } else {
                            handler.removeMessages(0);
                            handler.sendEmptyMessage(0);
                        }
                    }
                }
            }

            @Override
            public VersionDataResult parseResponse(WindmillResponse response) throws Exception {
                Gson gson = new Gson();
                // Only the "data" object of the response body is mapped into VersionDataResult.
                VersionDataResult versionDataResult = gson.fromJson(new JSONObject(response.httpResponse.body().string()).optJSONObject("data").toString(), VersionDataResult.class);

                return versionDataResult;
            }

            @Override
            public void onError() {
                // Errors are only logged, so no navigation follows a failed check.
                LogTools.printNetRequest("返回 : error! " + QTools.getBaseUrl(LoginActivity.this) + "/v2/m/api/version/info");
            }
        });
    }

    /**
     * Passed to UpdateHelper.getUpdateMode: choice posts 0 to open the boot screen, and cancel
     * does nothing.
     */
    public class MyUpdateChoiceListener implements UpdateHelper.UpdateChoiceListener {

        //用户取消升级回调
        @Override
        public void cancel() {
        }

        @Override
        public void choice() {
            handler.sendEmptyMessage(0);
        }
    }

}
