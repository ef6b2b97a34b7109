/*
 * Lets a user pick or type the server base URL and API host, download a chosen hybrid package
 * version, and toggle debug logging. onCreate sets the layout, which triggers onContentChanged to
 * bind the download views. It then fills the URL fields from the saved base URL and the current
 * API_HOST, prepares the download form and loads the debug switches. Saving writes the API host
 * into the static ApiConstants.API_HOST, persists the base URL under "serverUrl" and sends a local
 * logout broadcast before closing. The three log switches keep static flags in LogTools and their
 * persisted DataStore values in step.
 */
package com.ctrip.pms.aphone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.pms.common.api.ApiConstants;
import com.nornetec.android.srm.BaseActivity;
import com.nornetec.android.srm.HideDebugActivity;
import com.nornetec.android.srm.LogTools;
import com.nornetec.android.srm.update.UpdateActivity;
import com.nornetec.android.srm.update.VersionDataResult;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.SharepreferenceManager;

public class ServerUrlSetActivity extends BaseActivity {


    /**
     * UrlText holds the base server URL, which is persisted; UrlLoginText holds the API host,
     * which is written to ApiConstants.API_HOST.
     */
    private EditText UrlText, UrlLoginText;
    /**
     * These are bound in onContentChanged rather than onCreate, so they are set as soon as
     * setContentView runs.
     */
    private EditText etDownloadNum, etDownloadPath;
    private TextView btnDownloadPackage;

    private TextView tvConnect;
    private TextView tvSendConfigure;
    private Switch urlOut, webViewOut, jsOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView triggers onContentChanged, which binds the download views;
        // initPackageDownload below relies on that having happened.
        setContentView(R.layout.activity_server_url);
        findViewById(R.id.beta_btn).setOnClickListener(new UrlSetClickListener());
        findViewById(R.id.prod_btn).setOnClickListener(new UrlSetClickListener());
        findViewById(R.id.dev_btn).setOnClickListener(new UrlSetClickListener());
        UrlText = (EditText) findViewById(R.id.url_edit_text);
        UrlLoginText = (EditText) findViewById(R.id.url_edit_login_text);
        UrlLoginText.setEnabled(true);
        findViewById(R.id.setBtn).setOnClickListener(new UrlSetClickListener());
        // initData reads the saved values only after both URL fields have been bound above.
        initData();
        initPackageDownload();
        initDebugWindowTools();
    }

    /**
     * One listener class handles the three preset buttons and the save button by view id. Presets
     * only fill the two fields, and nothing is stored until setBtn is pressed.
     */
    private class UrlSetClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.beta_btn) {
                UrlText.setText("https://beta.server.example");
                UrlLoginText.setText("https://beta.server.example/pmsmobileapi/api");
            } else if (v.getId() == R.id.prod_btn) {
                UrlText.setText("https://prod.server.example");
                UrlLoginText.setText("https://api.server.example/pmsmobileapi/api");
            } else if (v.getId() == R.id.dev_btn) {
                UrlText.setText("https://beta.server.example");
                UrlLoginText.setText("https://beta.server.example/pmsmobileapi/api");
            } else if (v.getId() == R.id.setBtn) {
                // Only the base URL field is checked for emptiness; the API host field is copied
                // into API_HOST whatever it holds.
                if (UrlText.getText().toString() != null && !UrlText.getText().toString().equals("")) {
                    // API_HOST is changed only in memory here; of the two fields, only the base
                    // URL is written to preferences.
                    ApiConstants.API_HOST = UrlLoginText.getText().toString();
                    SharepreferenceManager.setString(ServerUrlSetActivity.this, "serverUrl", UrlText.getText().toString());
                    LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ServerUrlSetActivity.this);
                    // The local logout broadcast lets listeners in this process drop the session
                    // made against the old server; the activity then closes.
                    lbm.sendBroadcast(new Intent("com.nornetec.srm.logout"));
                    finish();
                } else {
                    Toast.makeText(ServerUrlSetActivity.this, "服务器地址不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * With no saved base URL, the beta address is shown as the default. The API host field shows
     * the current in-memory API_HOST, not a stored value.
     */
    private void initData() {
        String url = SharepreferenceManager.getString(ServerUrlSetActivity.this, "serverUrl");
        if (TextUtils.isEmpty(url)) {
            url = "https://beta.server.example";
        }
        UrlLoginText.setText(ApiConstants.API_HOST);
        UrlText.setText(url);
    }

    /**
     * Activity calls this from setContentView, so these three views are bound before onCreate
     * continues to initPackageDownload.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        etDownloadNum = (EditText) findViewById(R.id.package_download_num_url);
        etDownloadPath = (EditText) findViewById(R.id.package_download_url);
        btnDownloadPackage = (TextView) findViewById(R.id.download_package);
    }

    /**
     * Fills in a default package path and version, then wires the download button to start the
     * updater with whatever path is in the field.
     */
    private void initPackageDownload() {
        etDownloadPath.setText("http://packages.internal.example/mobile_app/fe/asphy/srm_hy/beta/srm_hy-v4.4.5.zip");
        etDownloadNum.setText("4.4.5");
        // The watcher is added after the version text is set, so that initial setText does not
        // rewrite the path.
        etDownloadNum.addTextChangedListener(downloadPathWatcher);
        btnDownloadPackage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reuses the version record stored under VERSION_INFO and only replaces its url
                // with the edited path, so all other fields come from what was saved.
                VersionDataResult version = (VersionDataResult) DataStore.getData(Constant.VERSION_INFO, VersionDataResult.class,
                        ServerUrlSetActivity.this);
                version.url = etDownloadPath.getText().toString();
                Intent intent = new Intent();
                intent.putExtra(Constant.VERSION_INFO, version);
                intent.setClass(ServerUrlSetActivity.this, UpdateActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the current task before UpdateActivity
                // starts, and finish closes this screen as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Keeps the download path in sync with the version field by rebuilding it on every edit.
     */
    private TextWatcher downloadPathWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            StringBuilder sb = new StringBuilder();
            // The path is the fixed prefix, a v, the typed version and .zip. Typing 4.5.0 gives a
            // path ending in srm_hy-v4.5.0.zip, and clearing the field leaves one ending in
            // srm_hy-v.zip.
            sb.append("http://packages.internal.example/mobile_app/fe/asphy/srm_hy/beta/srm_hy-v").append(text).append(".zip");
            etDownloadPath.setText(sb);
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the watcher registered in initPackageDownload.
        etDownloadNum.removeTextChangedListener(downloadPathWatcher);
    }

    /**
     * Binds the debug controls, restores the three log flags, and wires the connect, send-config
     * and test-message buttons.
     */
    private void initDebugWindowTools() {
        tvConnect = (TextView) findViewById(R.id.tvConnect);
        tvSendConfigure = (TextView) findViewById(R.id.tvSendConfigure);
        urlOut = (Switch) findViewById(R.id.switchUrlOut);
        webViewOut = (Switch) findViewById(R.id.switchWebViewOut);
        jsOut = (Switch) findViewById(R.id.switchJSOut);

        // Each flag is loaded from DataStore into LogTools, defaulting to false, before its switch
        // is checked.
        LogTools.isNetPrint = DataStore.getBoolean("isUrlOut", this, false);
        urlOut.setChecked(LogTools.isNetPrint);
        LogTools.isWebViewPrint = DataStore.getBoolean("isWebViewOut", this, false);
        webViewOut.setChecked(LogTools.isWebViewPrint);
        LogTools.isJSPrint = DataStore.getBoolean("isJsOut", this, false);
        jsOut.setChecked(LogTools.isJSPrint);

        //设置监听
        urlOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Listeners are attached after setChecked, so restoring the state does not fire
                // them. Each change updates the static flag for the running process and persists
                // it for the next launch.
                LogTools.isNetPrint = isChecked;
                DataStore.saveBoolean("isUrlOut", isChecked, ServerUrlSetActivity.this);
            }
        });
        webViewOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogTools.isWebViewPrint = isChecked;
                DataStore.saveBoolean("isWebViewOut", isChecked, ServerUrlSetActivity.this);
            }
        });
        jsOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogTools.isJSPrint = isChecked;
                DataStore.saveBoolean("isJsOut", isChecked, ServerUrlSetActivity.this);
            }
        });

        tvConnect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-null iLogManager is treated as an existing connection, so only a toast is
                // shown instead of opening HideDebugActivity again.
                if(LogTools.iLogManager != null)
                    Toast.makeText(ServerUrlSetActivity.this, "已处于连接状态", Toast.LENGTH_SHORT).show();
                else
                    startActivity(new Intent(ServerUrlSetActivity.this, HideDebugActivity.class));
            }
        });
        tvSendConfigure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogTools.printDeviceConfig(ServerUrlSetActivity.this);
            }
        });
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends a fixed test line through LogTools.print.
                LogTools.print("DEBUG MSG FROM KZT");
            }
        });
    }
}
