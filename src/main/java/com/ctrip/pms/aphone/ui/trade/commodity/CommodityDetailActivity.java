/*
 * Shows one commodity received through the launching intent and turns the buyer's choices into a
 * product order. The commodity fills the name, price, description and image slider. The user picks
 * a quantity, which updates the total price, enters a mobile number and ticks the agreement box,
 * which enables the submit button. Submitting checks the number, builds a CommodityOrder and sends
 * it on a background loader. On success the server's order and the commodity are passed to the
 * payment screen. The field mCommodity is shared by the picker listener, the view refresh and the
 * order builder.
 */
package com.ctrip.pms.aphone.ui.trade.commodity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.manager.PayManager;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.order.NumberPicker;
import com.ctrip.pms.aphone.ui.trade.CommodityAgreementActivity;
import com.ctrip.pms.aphone.ui.trade.pay.CommodityOrderPayActivity;
import com.ctrip.pms.common.api.ApiConstants;
import com.ctrip.pms.common.api.TradeApi;
import com.ctrip.pms.common.api.model.Commodity;
import com.ctrip.pms.common.api.model.CommodityOrder;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.SaveProductOrderResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.NumberUtils;
import com.ctrip.pms.common.utils.TelephonyUtils;
import com.ctrip.pms.common.views.AdvanceToast;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;

import java.io.Serializable;
import java.util.List;

public class CommodityDetailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Extra key for the Serializable commodity; CommodityListActivity puts it under the same
	 * literal, and it is reused as the key when forwarding the commodity to the payment screen.
	 */
	public static final String INTENT_COMMODITY = "Intent_Commodity";
	
	private Commodity mCommodity;
	private SliderLayout vCommodityShowLayout;
	private TextView vCommodityNameTv,vCommodityPriceTv,vCommodityIntroduceTv,vAgreementTv,vCommodityTotalPriceTv;
	private NumberPicker vCommodityCountNumPick;
	private EditText vLinkPhoneEt;
	private CheckBox vAgreementCk;
	private Button vSubmitBtn;
	/**
	 * Holds the order returned by the server; it is set only in SubmitOrderLoader.onPostExecute
	 * and then forwarded to the payment screen.
	 */
	private CommodityOrder mCommodityOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity_detail_activity);
		
		// Order matters: the intent is read first so mCommodity is set, and views are bound before
		// refreshCommodityViews because it writes to them and reads the picker value.
		// refreshSubmitBtn syncs the button with the checkbox's initial state, since the checkbox
		// listener fires only on later changes.
		initIntents();
		initViews();
		refreshCommodityViews();
		refreshSubmitBtn();
	}
	
	/**
	 * mCommodity stays null when there are no extras or the key is absent; refreshCommodityViews
	 * then leaves every commodity view unfilled.
	 */
	private void initIntents(){
		if(getIntent().getExtras() != null){
			Serializable ser = getIntent().getExtras().getSerializable(INTENT_COMMODITY);
			if(ser != null){
				mCommodity = (Commodity)ser;
			}
		}
	}
	
	private void initViews(){
		vCommodityShowLayout = (SliderLayout)findViewById(R.id.vCommodityShowLayout);
		vCommodityNameTv = (TextView)findViewById(R.id.vCommodityNameTv);
		vCommodityPriceTv = (TextView)findViewById(R.id.vCommodityPriceTv);
		vCommodityIntroduceTv = (TextView)findViewById(R.id.vCommodityIntroduceTv);
		vCommodityCountNumPick = (NumberPicker)findViewById(R.id.vCommodityCountNumPick);
		vLinkPhoneEt = (EditText)findViewById(R.id.vLinkPhoneEt);
		vAgreementCk = (CheckBox)findViewById(R.id.vAgreementCk);
		vAgreementTv = (TextView)findViewById(R.id.vAgreementTv);
		vCommodityTotalPriceTv = (TextView)findViewById(R.id.vCommodityTotalPriceTv);
		vSubmitBtn = (Button)findViewById(R.id.vSubmitBtn);
		vCommodityCountNumPick.setValue(1, 1, 100);
		// Recomputes the total on every quantity change, e.g. Cash 12.5 with curValue 3 gives
		// 37.5, formatted through NumberUtils.getIntOrFloatString with a yuan sign.
		vCommodityCountNumPick.setOnValueChangeListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChanged(NumberPicker picker, int curValue, int changeValue) {
				vCommodityTotalPriceTv.setText("￥" + NumberUtils.getIntOrFloatString(mCommodity.ProductInfo.Cash * curValue));
			}
		});
		
		vAgreementTv.setOnClickListener(this);
		vSubmitBtn.setOnClickListener(this);
		
		// The agreement checkbox alone gates the submit button: checked enables it, unchecked
		// disables it.
		vAgreementCk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					vSubmitBtn.setEnabled(true);
				}else{
					vSubmitBtn.setEnabled(false);
				}
			}
		});
	}
	
	private void refreshCommodityViews(){
		if(mCommodity != null){
			vCommodityNameTv.setText(mCommodity.ProductInfo.ProductName);
			vCommodityPriceTv.setText("￥" + NumberUtils.getIntOrFloatString(mCommodity.ProductInfo.Cash));
			vCommodityIntroduceTv.setText(mCommodity.ProductInfo.Remark);
			vCommodityIntroduceTv.setMovementMethod(ScrollingMovementMethod.getInstance());
			// Right after initViews the picker holds 1, so the first total shown equals the unit
			// price.
			vCommodityTotalPriceTv.setText("￥" + NumberUtils.getIntOrFloatString(mCommodity.ProductInfo.Cash * vCommodityCountNumPick.getValue()));
			List<Commodity.ProductImage> imgs = mCommodity.getPlayImageIds();
			// Adds one slider per play image, each loading from the AdvertImage endpoint with the
			// product id as advertId and the image's GUID as pictureId.
			for(int i=0;i<imgs.size();i++){
				DefaultSliderView sliderView = new DefaultSliderView(mContext);
				String url = ApiConstants.HOST + "/pmsmobileapi/AdvertImage?advertId=" + mCommodity.ProductInfo.ProductId + "&pictureId=" +imgs.get(i).ImageGuid;
				sliderView.image(url);
                vCommodityShowLayout.addSlider(sliderView);
			}
			// The check also covers an empty image list, not just a single image.
			if(imgs.size() < 2){
				// single image: no page animation and no indicator
				vCommodityShowLayout.setPagerTransformer(false, new BaseTransformer() {
					@Override
					protected void onTransform(View view, float position) {
					}
				});
				vCommodityShowLayout.getPagerIndicator().setVisibility(View.GONE);
			}
		}
	}
	
	private void refreshSubmitBtn(){
		if(vAgreementCk.isChecked()){
			vSubmitBtn.setEnabled(true);
		}else{
			vSubmitBtn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the agreement text and the submit button register this listener in initViews.
		switch(v.getId()){
		case R.id.vAgreementTv:
			startActivity(new Intent(mContext,CommodityAgreementActivity.class));
			break;
		case R.id.vSubmitBtn:
			submitOrder();
			break;
		}
	}
	
	private void submitOrder(){
		// The number is checked first for emptiness, then for format with
		// TelephonyUtils.isMobileNO; either failure shows a toast and returns before any order is
		// built or sent.
		if(TextUtils.isEmpty(vLinkPhoneEt.getText().toString())){
			AdvanceToast.show(mContext, "请填写手机号!");
			return;
		}
		if(!TelephonyUtils.isMobileNO(vLinkPhoneEt.getText().toString())){
			AdvanceToast.show(mContext, "手机号码格式不正确!");
			return;
		}
		// Quantity and total are taken from the picker at submit time, e.g. Cash 20 with quantity
		// 3 gives TotalCash 60; LinkmanName is a fixed single space and ImageGuid is the
		// commodity's thumbnail id.
		CommodityOrder order = new CommodityOrder();
		order.ProductId = mCommodity.ProductInfo.ProductId;
		order.ProductName = mCommodity.ProductInfo.ProductName;
		order.Quantity = vCommodityCountNumPick.getValue(); 
		order.TotalCash = mCommodity.ProductInfo.Cash * vCommodityCountNumPick.getValue();
		order.BuyingType = "C";	//购买类型
		order.Remark = mCommodity.ProductInfo.Remark;
		order.AppName = "aPhone";
		order.LinkmanName = " ";
		order.LinkmanPhone = vLinkPhoneEt.getText().toString();
		order.ProductPayPlatform = mCommodity.ProductPayPlatformList;
		order.ImageGuid = mCommodity.getThumbImageId();
		new SubmitOrderLoader(mContext).execute(order);
	}
	private class SubmitOrderLoader extends BaseLoader{

		public SubmitOrderLoader(Activity context) {
			super(context);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			// Runs through BaseLoader's background step; the order arrives as the single execute
			// argument and "NEW" is passed through to TradeApi.submitOrder.
			return TradeApi.submitOrder(mContext, "NEW", (CommodityOrder)params[0]);
		}

		@Override
		protected boolean onPostExecute(BaseResponse response) {
			// A false result from the base handling is taken as success, and only then is the
			// response cast to SaveProductOrderResponse; this override returns true on both paths.
			if(!super.onPostExecute(response)){
				SaveProductOrderResponse res = (SaveProductOrderResponse) response;
				mCommodityOrder = res.ProductOrderInfo;
				Intent intent = new Intent(mContext, CommodityOrderPayActivity.class);
				intent.putExtra(CommodityDetailActivity.INTENT_COMMODITY, mCommodity);
				intent.putExtra("Intent_Commodity_Order", mCommodityOrder);
				startActivity(intent);
				// Records a source value of 1 in the shared PayManager right after the payment
				// screen is started.
				PayManager.getInstance().setCurFrom(1);
			}
			return true;
		}
	}

}
