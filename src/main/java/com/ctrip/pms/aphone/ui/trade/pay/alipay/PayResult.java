/*
 * Copies the resultStatus and result entries of an Alipay raw result map into two strings that are
 * never null.
 */
package com.ctrip.pms.aphone.ui.trade.pay.alipay;

import android.text.TextUtils;

import java.util.Map;

public class PayResult {
	private String resultStatus = "";
	private String result = "";

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}

		// Other keys are ignored, and a null value is stored as an empty string. A null map leaves
		// both fields at their empty defaults.
		for (String key : rawResult.keySet()) {
			String value = rawResult.get(key) == null ? "" : rawResult.get(key);
			if (TextUtils.equals(key, "resultStatus")) {
				resultStatus = value;
			} else if (TextUtils.equals(key, "result")) {
				result = value;
			}
		}
	}

	/**
	 * @return the resultStatus
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * @return the result
	 */
	public String getResult() {
		return result;
	}
}
