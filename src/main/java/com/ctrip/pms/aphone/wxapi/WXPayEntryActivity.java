/*
 * Receives the WeChat SDK callback at the end of a payment and turns it into a result screen.
 * onCreate and onNewIntent pass the launching intent to the SDK, which calls back into onResp. A
 * success code is confirmed with the server by a background loader that queries the current
 * commodity order held by PayManager, while errCode -1 goes straight to the failure screen. Each
 * path that handles a payment response finishes this activity.
 */
package com.ctrip.pms.aphone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ctrip.pms.aphone.manager.PayManager;
import com.ctrip.pms.aphone.ui.trade.pay.CommodityOrderPayResultActivity;
import com.ctrip.pms.common.api.TradeApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetWechatPayResultResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The api must be created here, before onNewIntent runs, because that method reuses it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current for later calls, and the new intent is also handed to
		// the SDK, because this activity instance can be reused for a later callback.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only responses of type 5 are handled; other types are ignored and leave the activity
		// open. errCode 0 triggers a server check, -1 opens the failure screen, and any other code
		// closes the activity without showing a result screen.
		if (resp.getType() == 5) {
			if (resp.errCode == 0) {
				new GetPayOrderLoader(this).execute();
			} else if (resp.errCode == -1) {
				gotoPayFailActivity();
				this.finish();
			} else {
				this.finish();
			}
		}
	}

	private void gotoPaySuccessActivity() {
		Intent intent = new Intent(this, CommodityOrderPayResultActivity.class);
		intent.putExtra("Intent_Result", true);
		startActivity(intent);
	}

	private void gotoPayFailActivity() {
		Intent intent = new Intent(this, CommodityOrderPayResultActivity.class);
		intent.putExtra("Intent_Result", false);
		startActivity(intent);
	}

	private class GetPayOrderLoader extends BaseLoader {

		public GetPayOrderLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			// The order id comes from the shared PayManager state, so the commodity order must
			// already be stored there before this runs.
			return TradeApi.getWechatPayResult(WXPayEntryActivity.this, PayManager.getInstance().getCurCommodityOrder().ProductOrderId);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (super.onPostExecute(result)) {
				// 处理网络错误和失败统一交由子类处理
				gotoPayFailActivity();
				WXPayEntryActivity.this.finish();
			} else {
				// The cast assumes the loader's result is this query's response type. The server's
				// isSuccess flag, not the SDK code, decides which screen is shown.
				if (((GetWechatPayResultResponse) result).isSuccess()) {
					gotoPaySuccessActivity();
				} else {
					gotoPayFailActivity();
				}
				WXPayEntryActivity.this.finish();
			}

			return true;
		}
	}
}
