// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. No payment is made: payV2 answers
// resultStatus "6001" (user cancelled). Only a test's own call to setResultStatusForTest changes that.
package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;

public class PayTask {

	private static String sResultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", sResultStatus);
		result.put("result", "");
		result.put("memo", "");
		return result;
	}

	/** Test hook: the resultStatus the next payV2 calls answer. */
	public static void setResultStatusForTest(String resultStatus) {
		sResultStatus = resultStatus;
	}
}
