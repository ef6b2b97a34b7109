/*
 * Starts a WeChat payment for a commodity order passed in the launching intent. onCreate creates
 * the WeChat API handle, reads the order and runs GetPayOrderLoader, which fetches the order's pay
 * parameters as a JSON string. On success pay() builds a PayReq from that JSON on a worker thread
 * and sends it to WeChat, while the activity finishes at once without waiting for any reply. On an
 * error response the loader opens the result screen marked failed.
 */
package com.ctrip.pms.aphone.ui.trade.pay.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.trade.pay.CommodityOrderPayResultActivity;
import com.ctrip.pms.common.api.TradeApi;
import com.ctrip.pms.common.api.model.CommodityOrder;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetProductOrderPayParametersResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WxpayActivity extends BaseActivity {

    public static final String INTENT_COMMODITY_ORDER = "Intent_Commodity_Order";

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;

	private CommodityOrder mOrder;
	private String mPayOrderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 通过WXAPIFactory工厂，获得IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		mOrder = (CommodityOrder) getIntent().getExtras()
				.getSerializable(INTENT_COMMODITY_ORDER);
		new GetPayOrderLoader(mContext).execute();
	}

	private void pay() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Missing keys become empty strings through optString instead of throwing;
					// only text that is not a JSON object reaches the catch, where no request is
					// sent and nothing is shown to the user.
					JSONObject obj = new JSONObject(mPayOrderInfo);
					PayReq req = new PayReq();
					req.appId = obj.optString("appid");// 应用APPID
					req.partnerId = obj.optString("partnerid");// 商户号
					req.prepayId = obj.optString("prepayid");// 预支付订单
					req.nonceStr = obj.optString("noncestr");// 随机字符串
					req.timeStamp = obj.optString("timestamp");// 时间戳
					req.packageValue = obj.optString("package");
					req.sign = obj.optString("sign");// 签名

					api.sendReq(req);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	private class GetPayOrderLoader extends BaseLoader {

		public GetPayOrderLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return TradeApi.getPayOrderInfo(mContext, mOrder.ProductOrderId, "Wechat");
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (super.onPostExecute(result)) {
				gotoPayFailActivity();
			} else {
				mPayOrderInfo = ((GetProductOrderPayParametersResponse) result).Parameters;
				pay();
                // finish runs right after the thread starts, so the request may be sent while this
                // screen is already closing; the runnable keeps its own reference to the activity,
                // so api and mPayOrderInfo stay reachable.
                finish();
			}
			return true;
		}

		/**
		 * This failure intent carries only the boolean result, with no order attached.
		 */
		private void gotoPayFailActivity() {
			Intent intent = new Intent(mContext, CommodityOrderPayResultActivity.class);
			intent.putExtra("Intent_Result", false);
			startActivity(intent);
			finish();
		}
	}

}
