/*
 * Shows the WeChat photo detail layout and reads the selected photo's position from the launching
 * intent's "index" extra, defaulting to 0 when that extra is absent.
 */
package com.ctrip.pms.aphone.ui.wechat;

import android.app.Activity;
import android.os.Bundle;

import com.ctrip.pms.aphone.R;

public class WechatPhotoDetailActivity extends Activity {

	public static final String EXTRA_INDEX = "index";
	private int photoSelectedIndex;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat_photo_detail_activity);
		
		photoSelectedIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);
		
	}
	
}
