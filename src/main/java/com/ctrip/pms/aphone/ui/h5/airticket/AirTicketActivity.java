/*
 * Opens a flight booking web page once a session token is obtained. onCreate configures the
 * WebView and starts Loader, which calls GlobalApi.createToken in the background. If that
 * succeeds, Loader passes the token to getUrl to build the transfer URL and loads it, so the
 * WebView stays empty until the token arrives.
 */
package com.ctrip.pms.aphone.ui.h5.airticket;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.api.ApiConstants;
import com.ctrip.pms.common.api.GlobalApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.CreateTokenResponse;
import com.ctrip.pms.common.content.BaseLoader;

public class AirTicketActivity extends BaseActivity {
	private WebView          webView;
	private String toaken;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airticket_main_activity);
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		//得到localStorage存储
		webSettings.setDomStorageEnabled(true);
		// Returning true after loading the URL here keeps every link inside this WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		initDates();
	}

	private void initDates() {
		new Loader(mContext).execute();
	}





	private class Loader extends BaseLoader {
		public Loader(Activity activity) {
			super(activity);
		}
		@Override
		protected BaseResponse doInBackground(Object... arg0) {
			return GlobalApi.createToken(mContext);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// The response is only used when the base class's onPostExecute returns false.
			if (!super.onPostExecute(result)) {
				CreateTokenResponse response = (CreateTokenResponse) result;
				// A null token leaves the page blank, with no retry.
				if (response.Token != null) {
					toaken=response.Token;
					webView.loadUrl(getUrl(toaken));
				}
			}
			return true;
		}
	}
	private String getUrl(final String toaken) {
		// For a token "abc" this gives HOST + "/PMS/Account/Transfer?token=abc&url=flights/index".
		String url = ApiConstants.HOST+ "/PMS/Account/Transfer?token=" + toaken+"&url=flights/index";
		return url;
	}

}
