// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (old com.tencent.mm.sdk package).
// No WeChat app is reached: the api reports WeChat as not installed, sends nothing (nothing is paid or
// shared) and handles no intent. Only a test's own call to the test hook below hands an answer in.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	private static BaseResp sNextResp;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp = sNextResp;
				sNextResp = null;
				if (resp == null || handler == null) {
					return false;
				}
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** Test hook: the next handleIntent(..) hands this answer to its handler. */
	public static void deliverRespForTest(BaseResp resp) {
		sNextResp = resp;
	}
}
