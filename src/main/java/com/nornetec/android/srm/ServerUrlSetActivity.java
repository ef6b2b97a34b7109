/*
 * Hidden debug settings screen. It lets the user pick or type the server base address, save it,
 * and broadcast a logout. It can also start UpdateActivity to download a front-end package of a
 * chosen version, and it controls LogTools output. Switch states are read from DataStore into the
 * LogTools flags when the screen opens, and every toggle writes them back, so the choices survive
 * restarts. Call order matters: setContentView triggers onContentChanged, which binds the download
 * views before initPackageDownload uses them.
 */
package com.nornetec.android.srm;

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

import com.nornetec.android.srm.update.UpdateActivity;
import com.nornetec.android.srm.update.VersionDataResult;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.SharepreferenceManager;

public class ServerUrlSetActivity extends BaseActivity{

    private Switch jsOut,webViewOut,urlOut;
    private EditText UrlText,UrlLoginText,etDownloadNum, etDownloadPath;
    private TextView tvConnect, tvSendConfigure,btnDownloadPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_url);
        // The environment buttons only fill the text field. Nothing is saved until setBtn is
        // pressed.
        findViewById(R.id.beta_btn).setOnClickListener(new UrlSetClickListener());
        findViewById(R.id.prod_btn).setOnClickListener(new UrlSetClickListener());
        findViewById(R.id.dev_btn).setOnClickListener(new UrlSetClickListener());
        UrlText = (EditText) findViewById(R.id.url_edit_text);
        UrlLoginText = (EditText) findViewById(R.id.url_edit_login_text);
        // The login address field is shown but cannot be edited.
        UrlLoginText.setEnabled(false);
        findViewById(R.id.setBtn).setOnClickListener(new UrlSetClickListener());
        // These run after setContentView, so the views found in onContentChanged are already
        // bound.
        initData();
        initPackageDownload();
        initDebugWindowTools();
    }

    private void initData(){
        String serverUrl = SharepreferenceManager.getString(this, "serverUrl");
        // With nothing saved, or an empty saved value, the field is pre-filled with the beta
        // address.
        if(TextUtils.isEmpty(serverUrl)){
            serverUrl = "https://beta-server.example";
        }
        UrlText.setText(serverUrl);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Called when the content view is set, which here happens inside setContentView in
        // onCreate, before initPackageDownload reads these fields.
        etDownloadNum = (EditText)findViewById(R.id.package_download_num_url);
        etDownloadPath = (EditText) findViewById(R.id.package_download_url);
        btnDownloadPackage = (TextView) findViewById(R.id.download_package);
    }

    private void initPackageDownload() {
        // The defaults are written before the watcher is attached, so filling the version field
        // does not rebuild the path.
        etDownloadPath.setText("http://packages.example/mobile_app/fe/asphy/srm_hy/beta/srm_hy-v4.4.5.zip");
        etDownloadNum.setText("4.4.5");
        etDownloadNum.addTextChangedListener(downloadPathWatcher);

        btnDownloadPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the saved version info, replaces only its url with the field text, and
                // passes the object to UpdateActivity.
                VersionDataResult versionDataResult = (VersionDataResult)DataStore.getData(Constant.VERSION_INFO, VersionDataResult.class, ServerUrlSetActivity.this);
                versionDataResult.url = etDownloadPath.getText().toString();
                Intent intent = new Intent();
                intent.putExtra(Constant.VERSION_INFO, versionDataResult);
                intent.setClass(ServerUrlSetActivity.this, UpdateActivity.class);
                // NEW_TASK together with CLEAR_TASK removes the current task's activities, so
                // UpdateActivity starts alone. finish also closes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    private TextWatcher downloadPathWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Rebuilds the whole path from the fixed prefix, the typed version and ".zip" on every
            // edit. Typing "4.4.6" yields a path ending in "srm_hy-v4.4.6.zip".
            StringBuilder downloadUrl = new StringBuilder();
            downloadUrl.append("http://packages.example/mobile_app/fe/asphy/srm_hy/beta/srm_hy-v")
                    .append(s).append(".zip");
            // This setText does not re-enter the watcher, because the watcher is attached only to
            // etDownloadNum.
            etDownloadPath.setText(downloadUrl);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the watcher added in initPackageDownload.
        etDownloadNum.removeTextChangedListener(downloadPathWatcher);
    }

/*******************************************隐藏日志调试工具*******************************************/
    private void initDebugWindowTools(){
        tvConnect = (TextView) findViewById(R.id.tvConnect);
        tvSendConfigure = (TextView) findViewById(R.id.tvSendConfigure);
        urlOut = (Switch) findViewById(R.id.switchUrlOut);
        webViewOut = (Switch) findViewById(R.id.switchWebViewOut);
        jsOut = (Switch) findViewById(R.id.switchJSOut);
        // Each flag is read with a default of false and pushed to its switch before any listener
        // is set, so the initial setChecked calls do not write anything back.
        LogTools.isNetPrint = DataStore.getBoolean("isUrlOut", this, false);
        urlOut.setChecked(LogTools.isNetPrint);
        LogTools.isWebViewPrint = DataStore.getBoolean("isWebViewOut", this, false);
        webViewOut.setChecked(LogTools.isWebViewPrint);
        LogTools.isJSPrint = DataStore.getBoolean("isJsOut", this, false);
        jsOut.setChecked(LogTools.isJSPrint);

        urlOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updates the shared flag right away and saves it under the same key that is read
                // on startup.
                LogTools.isNetPrint = isChecked;
                DataStore.saveBoolean("isUrlOut", isChecked,ServerUrlSetActivity.this);
            }
        });
        webViewOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogTools.isWebViewPrint = isChecked;
                DataStore.saveBoolean("isWebViewOut", isChecked,ServerUrlSetActivity.this);

            }
        });
        jsOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogTools.isJSPrint = isChecked;
                DataStore.saveBoolean("isJsOut", isChecked,ServerUrlSetActivity.this);
            }
        });
        tvConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null manager counts as connected, so only a toast is shown. Otherwise
                // HideDebugActivity is opened.
                if(LogTools.iLogManager!=null){
                    Toast.makeText(ServerUrlSetActivity.this,"已处于连接状态",Toast.LENGTH_SHORT).show();
                }else {
                    startActivity(new Intent(ServerUrlSetActivity.this, HideDebugActivity.class));
                }
            }
        });
        tvSendConfigure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through LogTools.print, so the report is silently dropped when no manager
                // is connected.
                LogTools.printDeviceConfig(ServerUrlSetActivity.this);
            }
        });

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed test message for checking the link; it is dropped if not connected.
                LogTools.print("DEBUG MSG FROM KZT");
            }
        });
    }

    /**
     * One listener class serves all four buttons and picks the action by view id.
     */
    private class UrlSetClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.beta_btn){
                UrlText.setText("https://beta-server.example");
            }else if(v.getId() == R.id.prod_btn){
                UrlText.setText("https://prod-server.example");
            }else if(v.getId() == R.id.dev_btn){
                // The dev button fills the same address as the beta button.
                UrlText.setText("https://beta-server.example");
            }else if(v.getId() == R.id.setBtn){
                // An empty field is refused with a toast and nothing is saved.
                if(UrlText.getText().toString()==null|| UrlText.getText().toString().equals("")){
                    Toast.makeText(ServerUrlSetActivity.this,"服务器地址不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    // The address is saved first, then a logout action is broadcast through
                    // LocalBroadcastManager, which reaches receivers in this process only. The
                    // screen then closes.
                    SharepreferenceManager.setString(ServerUrlSetActivity.this,"serverUrl",
                            UrlText.getText().toString());
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ServerUrlSetActivity.this);
                    broadcastManager.sendBroadcast(new Intent("com.nornetec.srm.logout"));
                    finish();
                }
            }
        }
    }
}
