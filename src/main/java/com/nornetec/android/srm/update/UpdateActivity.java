/*
 * Screen shown during front-end resource package updates, working in one of two modes chosen by
 * the showFlag extra. With the flag it shows the saved new-feature picture and waits for a tap;
 * otherwise it downloads the package zip, installs it through UpdateHelper.upDateLocalModule and
 * records the result in DataStore. The download branch ends in openBoot whether it succeeds, fails
 * or has nothing to fetch, and the picture branch ends there on tap; openBoot hands over to
 * QTools.openBoot and finishes this screen.
 */
package com.nornetec.android.srm.update;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nornetec.android.srm.BaseActivity;
import com.nornetec.android.srm.LogTools;
import com.nornetec.android.srm.R;
import com.nornetec.android.srm.network.NoticeCenter;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.QTools;
import com.windmill.Windmill;
import com.windmill.callback.FileCallBack;

import java.io.File;

/**
 * 资源包更新页面:下载安装新资源包,或显示新功能介绍
 */
public class UpdateActivity extends BaseActivity {

    private ImageView mImageView;
    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate so they are already in place while the base class's
        // onCreate runs.
        showNotice = false;
        needLocation = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        mImageView = (ImageView) findViewById(R.id.update_image);
        mTextView = (TextView) findViewById(R.id.update_text);
        // showFlag defaults to false, so an intent without it goes down the download path.
        if (getIntent().getBooleanExtra("showFlag", false)) {
            showNewFunction();
        } else {
            downLoadModule();
        }
    }

    /**
     * 显示新功能介绍图片,点击进入首页
     */
    private void showNewFunction() {
        // The picture's file name is stored in DataStore under a key equal to the current module
        // version and resolved against the store path; if the file can't be decoded, decodeFile
        // returns null and the view stays empty, but the tap to continue still works.
        String path = QTools.getStorePath(this) + DataStore.getString(QTools.getModuleVersion(this), this);
        mImageView.setImageBitmap(BitmapFactory.decodeFile(path));
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBoot();
            }
        });
    }

    private void downLoadModule() {
        // Version info is taken first from the intent extra and, failing that, from the
        // pending-package record saved by an earlier background download.
        VersionDataResult version = (VersionDataResult) getIntent().getSerializableExtra(Constant.VERSION_INFO);
        if (version == null) {
            version = (VersionDataResult) DataStore.getData(Constant.NEW_MODULE_VERSION_INFO, VersionDataResult.class, this);
        }
        // Without a version or a download URL there is nothing to install, so the app goes
        // straight on.
        if (version == null || TextUtils.isEmpty(version.url)) {
            openBoot();
            return;
        }
        // A final copy is needed because the anonymous callback below reads it.
        final VersionDataResult versionData = version;
        mTextView.setText("正在更新,请稍候...");
        LogTools.printNetRequest("URL : " + versionData.url);
        // The zip is saved as hy.zip in the store path, the exact file upDateLocalModule copies
        // from.
        Windmill.post(this, versionData.url)
                .build()
                .execute(new FileCallBack(QTools.getStorePath(this), "hy.zip") {
                    @Override
                    public void onStart() {
                        super.onStart();
                        NoticeCenter.showProgressNotice(UpdateActivity.this, 0);
                    }

                    @Override
                    public void onSuccess(File response) {
                        LogTools.printNetRequest("返回 : success! " + versionData.url);
                        // The version is saved as pending before installing, because
                        // upDateLocalModule reads it back from NEW_MODULE_VERSION_INFO to build
                        // the current-version record.
                        DataStore.saveData(Constant.NEW_MODULE_VERSION_INFO, versionData, UpdateActivity.this);
                        // The pending flag is cleared only when the install succeeded; after a
                        // failure it keeps its old value.
                        if (new UpdateHelper(UpdateActivity.this).upDateLocalModule()) {
                            DataStore.saveString(Constant.NEW_MODULE_FLAG, "0", UpdateActivity.this);
                        }
                        openBoot();
                    }

                    @Override
                    public void onError() {
                        LogTools.printNetRequest("返回 : error! " + versionData.url);
                        Toast.makeText(UpdateActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
                        openBoot();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Clears the progress notice opened in onStart.
                        NoticeCenter.clearProgressNotice(UpdateActivity.this);
                    }
                });
    }

    private void openBoot() {
        QTools.openBoot(this);
        finish();
    }
}
