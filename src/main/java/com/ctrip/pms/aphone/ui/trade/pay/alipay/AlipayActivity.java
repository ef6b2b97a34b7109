/*
 * Runs an Alipay payment for a commodity order passed in the launching intent. onCreate reads the
 * order, then GetPayOrderLoader asks the trade API for the pay parameters for that order's id. On
 * success payV2 hands them to the Alipay PayTask on a worker thread, which posts the result map
 * back to mHandler on the main thread. mHandler maps the status code to one of three outcomes: the
 * result screen marked success, simply closing, or the result screen marked failed. mPayOrderInfo
 * must be set before payV2 runs.
 */
package com.ctrip.pms.aphone.ui.trade.pay.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.trade.pay.CommodityOrderPayResultActivity;
import com.ctrip.pms.common.api.TradeApi;
import com.ctrip.pms.common.api.model.CommodityOrder;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetProductOrderPayParametersResponse;
import com.ctrip.pms.common.content.BaseLoader;

import java.util.Map;

public class AlipayActivity extends BaseActivity {

	// 商户私钥，pkcs8格式
    public static final String RSA_PRIVATE = "";

	// 商户PID
	public static final String PID = "";
	// 商户收款账号
	public static final String TARGET_ID = "";
	// 商户appid
    public static final String APPID = "YOUR_ALIPAY_APP_ID";

	/**
	 * Extra key under which the caller must put a Serializable CommodityOrder; if the intent
	 * carries no extras, getExtras() is null and onCreate throws.
	 */
	public static final String INTENT_COMMODITY_ORDER = "Intent_Commodity_Order";

	private CommodityOrder mOrder;
	private String mPayOrderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOrder = (CommodityOrder) getIntent().getExtras()
				.getSerializable(INTENT_COMMODITY_ORDER);
		new GetPayOrderLoader(mContext).execute();
	}

	/**
	 * PayTask.payV2 blocks until the user leaves the Alipay flow, so it runs on its own thread and
	 * its result travels back through mHandler instead of touching the activity directly.
	 */
	public void payV2() {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mContext);
                Map<String, String> result = alipay.payV2(mPayOrderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * A Handler created with no looper binds to the creating thread's looper; this field is set
	 * while the activity is built on the main thread, so handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			PayResult payResult = new PayResult((Map<String, String>) msg.obj);
			String resultInfo = payResult.getResult();
			String resultStatus = payResult.getResultStatus();
			// 判断resultStatus 为9000则代表支付成功
			switch (resultStatus) {
				case "9000":
					gotoPaySuccessActivity();
					break;
				// "6001" closes this screen without opening any result page.
				case "6001":
					finish();
					break;
				default:
					gotoPayFailActivity();
					break;
			}
		};
	};

	private class GetPayOrderLoader extends BaseLoader {

		public GetPayOrderLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			// Runs off the main thread; mOrder was set in onCreate before execute was called.
			return TradeApi.getPayOrderInfo(mContext, mOrder.ProductOrderId, "Alipay");
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// A true return from the base onPostExecute is treated as an error, sending the user
			// to the failure result; otherwise the response is cast to the pay-parameters type and
			// its Parameters string feeds payV2.
			if (super.onPostExecute(result)) {
				gotoPayFailActivity();
			} else {
				mPayOrderInfo = ((GetProductOrderPayParametersResponse) result).Parameters;
				payV2();
			}
			return true;
		}
	}

	/**
	 * Both result helpers pass the order with a boolean "Intent_Result" and then finish, so Back
	 * does not return to this blank payment step.
	 */
	private void gotoPaySuccessActivity() {
		Intent intent = new Intent(mContext, CommodityOrderPayResultActivity.class);
		intent.putExtra("Intent_Result", true);
		intent.putExtra("Intent_Commodity_Order", mOrder);
		startActivity(intent);
		finish();
	}

	private void gotoPayFailActivity() {
		Intent intent = new Intent(mContext, CommodityOrderPayResultActivity.class);
		intent.putExtra("Intent_Result", false);
		intent.putExtra("Intent_Commodity_Order", mOrder);
		startActivity(intent);
		finish();
	}

}
