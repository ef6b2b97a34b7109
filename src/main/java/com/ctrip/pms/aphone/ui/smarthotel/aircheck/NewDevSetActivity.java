/*
 * Names a sensor device, either registering a new one or renaming an existing one, depending on
 * the page type carried in the Intent. initIntents must run before refreshViews, because the title
 * and tip texts are chosen from mPageType. Pressing save checks the trimmed name, then starts a
 * background loader with the sensor ID and the name as its two parameters. The loader's
 * onPostExecute reports the outcome and may close the screen.
 */
package com.ctrip.pms.aphone.ui.smarthotel.aircheck;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.api.AirCheckApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.SmartAirRegisterDeviceResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.DrawableUtils;
import com.ctrip.pms.common.views.AdvanceToast;
import com.ctrip.pms.common.views.ClearEditText;

public class NewDevSetActivity extends BaseActivity implements View.OnClickListener{

	public static final String INTENT_PAGE_TYPE = "Intent_Page_Type" ;
	public static final String INTENT_DEVID = "Intent_devid";
	public static final int PAGE_TYPE_SET_NEWDEV = 0 ;
	public static final int PAGE_TYPE_MODIFY_NAME = 1 ;
	
	private TextView vTitleTv ;
	private TextView vInputTips ;
	private ClearEditText vNewDevNameEt ;
	private Button vSaveBtn ;
	
	private String sensorId ;
	/**
	 * initIntents overwrites this default; Bundle.getInt returns 0 for a missing key, which also
	 * selects new-device mode.
	 */
	private int mPageType = PAGE_TYPE_SET_NEWDEV ;
	/**
	 * Holds the last registration response and is set only in RegisterDevLoader.onPostExecute.
	 */
	private SmartAirRegisterDeviceResponse response;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aircheck_newdev_set_activity);
		initIntents();
		vTitleTv = (TextView) findViewById(R.id.vTitleTv);
		vInputTips = (TextView) findViewById(R.id.vInputTips);
		vNewDevNameEt = (ClearEditText) findViewById(R.id.vNewDevNameEt);
		vNewDevNameEt.setBackgroundDrawable(DrawableUtils.getGradientDrawable(0, 1, Color.parseColor("#999999"), getResources().getColor(R.color.public_white), 5));
		vSaveBtn = (Button) findViewById(R.id.vSaveBtn);
		vSaveBtn.setOnClickListener(this);
		refreshViews();
	}
	
	private void initIntents(){
		sensorId = getIntent().getExtras().getString(INTENT_DEVID);
		mPageType = getIntent().getExtras().getInt(INTENT_PAGE_TYPE);
	}
	
	private void refreshViews(){
		if(mPageType == PAGE_TYPE_SET_NEWDEV){
			vTitleTv.setText("设置新设备");
			vInputTips.setText("请为您的新设备命名");
		}else{
			vTitleTv.setText("修改设备名称");
			vInputTips.setText("请输入新的设备名");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.vSaveBtn:
			String devName = vNewDevNameEt.getText().toString().trim();
			if(devName.isEmpty()){
				AdvanceToast.show(mContext, "设备名不能为空!");
			}else if(devName.length() > 10){
				AdvanceToast.show(mContext, "设备名不能超过10个汉字或数字");
			}else{
				if(mPageType == PAGE_TYPE_SET_NEWDEV){
					// The argument order matters: doInBackground casts params[0] as the sensor ID
					// and params[1] as the name.
					new RegisterDevLoader(mContext).execute(sensorId, devName);
				}else{
					new ModifyDevNameLoader(mContext).execute(sensorId, devName);
				}
			}
			break;
		}
	}
	
	private class RegisterDevLoader extends BaseLoader{

		public RegisterDevLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return AirCheckApi.registerDevice(NewDevSetActivity.this.mContext,(String)params[0],(String)params[1]);
		}
		
		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// The response is handled only when BaseLoader's onPostExecute returns false; this
			// method then returns true in every case.
			if(!super.onPostExecute(result)){
				response = (SmartAirRegisterDeviceResponse)result;
				
				if(((SmartAirRegisterDeviceResponse)result).IsSuccess){
					AdvanceToast.show(NewDevSetActivity.this.mContext, "注册成功!");
					finish();
				}else{
					// When registration fails, an already-bound device still closes the screen,
					// while any other failure leaves it open so the user can retry.
					if(response.hasBind()){
						AdvanceToast.show(NewDevSetActivity.this.mContext, "该设备已被绑定,请解绑后操作!");
						finish();
					}else{
						AdvanceToast.show(NewDevSetActivity.this.mContext, "注册失败,请稍候重试!");
					}
				}
			}
			
			return true;
		}
	}
	
	
	private class ModifyDevNameLoader extends BaseLoader{

		public ModifyDevNameLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return AirCheckApi.modifyDeviceName(NewDevSetActivity.this.mContext,(String)params[0], (String)params[1]);
		}
		
		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// Unlike registration, the rename result is not inspected; the screen closes whenever
			// the base handling returns false.
			if(!super.onPostExecute(result)){
				finish();
			}
			
			return true;
		}
	}
}
