/*
 * Shows the WeChat hub screen with two entries, one opening the message list and one opening the
 * photo grid, and records a page view with the UBT mobile agent when created.
 */
package com.ctrip.pms.aphone.ui.wechat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.ubt.mobile.UBTMobileAgent;

public class WechatMainActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wechat_main_activity);

        findViewById(R.id.wechat_main_message).setOnClickListener(this);
        findViewById(R.id.wechat_upload_image).setOnClickListener(this);

        UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_settings_wechat));
    }

    @Override
    public void onClick(View v) {
        // The activity is the click listener for both entries, so it branches on the view id; any
        // other id does nothing.
        if(R.id.wechat_main_message == v.getId()){
            startActivity(new Intent(this,WechatMessageListActivity.class));
        }else if(R.id.wechat_upload_image == v.getId()){
            Intent intent = new Intent(this,WechatPhotoGridActivity.class);
            startActivity(intent);
        }
    }
}
