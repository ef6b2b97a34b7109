/*
 * Hosts a distribution-alliance web area with three tab buttons: home, orders and commission.
 * Loading runs as two chained tasks. Loader fetches a token, stores it in token and starts
 * DistributionLoader, which sends that token to fetch a set of URLs, stores them in response and
 * loads LoginUrl. Tab clicks go through onClick, which ignores taps until response is set, then
 * restyles the tabs through switchButtonStyle and loads the matching URL.
 */
package com.ctrip.pms.aphone.ui.h5.ctripagent;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.api.ApiConstants;
import com.ctrip.pms.common.api.DistributApi;
import com.ctrip.pms.common.api.GlobalApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.CreateTokenResponse;
import com.ctrip.pms.common.api.response.GetDistributionAlliancesUrlsResponse;
import com.ctrip.pms.common.content.BaseLoader;

public class CtripAgentActivity extends BaseActivity implements View.OnClickListener {
	private WebView          webView;
	private String token;
	/**
	 * Null until DistributionLoader delivers a result; while null, onClick ignores tab taps.
	 * Loader's local variable of the same name does not touch this field.
	 */
	private GetDistributionAlliancesUrlsResponse response;
	private LinearLayout vHomeLayout;
	private LinearLayout vOrderLayout;
	private LinearLayout vCommissionLayout;
	private ImageView vHomeIv,vOrderIv,vCommissionIv;
	private TextView vHomeTv,vOrderTv,vCommissionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctrip_agent_main_activity);
		// Must precede getSettings below, since webView is only assigned inside initViews.
		initViews();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		//得到localStorage存储
		webSettings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels that load, so pages with certificate problems are not
				// shown.
				handler.cancel();
			}

		});
		initDates();
	}

	private void initViews() {
		vHomeLayout =(LinearLayout) findViewById(R.id.vHomeLayout);
		vOrderLayout =(LinearLayout) findViewById(R.id.vOrderLayout);
		vCommissionLayout =(LinearLayout) findViewById(R.id.vCommissionLayout);
		vHomeIv = (ImageView) findViewById(R.id.vHomeImg);
		vOrderIv =(ImageView) findViewById(R.id.vOrderIv);
		vCommissionIv =(ImageView) findViewById(R.id.vCommissionIv);
		vHomeTv =(TextView) findViewById(R.id.vHomeTv);
		vOrderTv =(TextView) findViewById(R.id.vOrderTv);
		vCommissionTv =(TextView) findViewById(R.id.vCommissionTv);
		webView = (WebView) findViewById(R.id.webView);
		// The activity itself handles all three tabs and tells them apart by view id.
		vHomeLayout.setOnClickListener(this);
		vOrderLayout.setOnClickListener(this);
		vCommissionLayout.setOnClickListener(this);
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
			if (!super.onPostExecute(result)) {
				CreateTokenResponse response = (CreateTokenResponse) result;
				// A null token ends the chain: DistributionLoader never runs and the tabs stay
				// inactive.
				if (response.Token != null) {
					// Set before starting DistributionLoader, whose doInBackground reads this
					// field.
					token=response.Token;
					new DistributionLoader(mContext).execute();
				}
			}
			return true;
		}
	}
	/**
	 * For a token "abc" this gives HOST +
	 * "/PMS/Account/Transfer?token=abc&url=DistributionAlliances".
	 */
	private String getUrl(final String toaken) {
		String url = ApiConstants.HOST+ "/PMS/Account/Transfer?token=" + toaken+"&url=DistributionAlliances";
		return url;
	}

	@Override
	public void onClick(View v) {
		if(response!=null){
		switchButtonStyle(v.getId());
		switch (v.getId()){
			case R.id.vHomeLayout:
				webView.loadUrl(response.HomeAgentUrl);
				break;
			case R.id.vOrderLayout:
				webView.loadUrl(response.OrderAgentUrl);
				break;
			case R.id.vCommissionLayout:
				webView.loadUrl(response.CommissionAgentUrl);
				break;
		}}
	}
	/**
	 * Resets all three tabs to the plain icon and black text, then highlights only the tab
	 * matching id. For example, vOrderLayout switches the order icon to its pressed image and its
	 * text to shallow blue. An id matching none of the cases leaves all three plain.
	 */
	private void switchButtonStyle(int id){
		vHomeIv.setImageResource(R.drawable.agentbook_home_icon);
		vHomeTv.setTextColor(getResources().getColor(R.color.public_black));
		vOrderIv.setImageResource(R.drawable.agentbook_order_icon);
		vOrderTv.setTextColor(getResources().getColor(R.color.public_black));
		vCommissionIv.setImageResource(R.drawable.agentbook_commission_icon);
		vCommissionTv.setTextColor(getResources().getColor(R.color.public_black));
		switch (id){
			case R.id.vHomeLayout:
				vHomeIv.setImageResource(R.drawable.agentbook_home_icon_press);
				vHomeTv.setTextColor(getResources().getColor(R.color.public_shallow_blue));
				break;
			case R.id.vOrderLayout:
				vOrderIv.setImageResource(R.drawable.agentbook_order_icon_press);
				vOrderTv.setTextColor(getResources().getColor(R.color.public_shallow_blue));
				break;
			case R.id.vCommissionLayout:
				vCommissionIv.setImageResource(R.drawable.agentbook_commission_icon_press);
				vCommissionTv.setTextColor(getResources().getColor(R.color.public_shallow_blue));
				break;
		}

	}
	private class DistributionLoader extends BaseLoader {
		public DistributionLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			// Uses the token that Loader stored just before starting this task.
			return DistributApi.getDistributionAlliancesUrls(mContext,token);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {

			if (!super.onPostExecute(result)) {
				// Assigned before the null check, so a null result also clears any earlier
				// response and disables the tabs again.
				response = (GetDistributionAlliancesUrlsResponse) result;
				if (response != null) {
					// LoginUrl is the first page shown, and no tab is highlighted until the user
					// taps one.
					webView.loadUrl(response.LoginUrl);
				}
			}
			return true;
		}
	}
}
