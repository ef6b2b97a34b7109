/*
 * Shows an advert web page whose URL and title arrive as intent extras, and lets the user share
 * that page. onCreate reads the extras through initIntents and loads the URL into a
 * JavaScript-enabled WebView. It also wires the share button to build a dialog, and every dialog
 * button goes to shareClickListener. That listener builds a WeChat webpage message from the same
 * mAdvertUrl and mAdvertTitle fields or copies the URL to the clipboard, then dismisses the dialog
 * kept in the dialog field.
 */
package com.ctrip.pms.aphone.ui.h5.advert;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.pms.aphone.MyApplication;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.pms.common.views.AdvanceToast;
import com.ctrip.pms.common.views.MyToast;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class AdvertActivity extends BaseActivity {
	private WebView          webView;
	private IWXAPI api;
	private String mAdvertUrl;
	private String mAdvertTitle;
	/**
	 * Extra keys read by initIntents; callers must put the URL and title under these names.
	 */
	public static final String INTENT_AD_URL ="Intent_Ad_Url";
	public static final String INTENT_AD_TITLE ="Intent_Ad_Title";
	private TextView title;
	private ImageView       vShareBtn;
	/**
	 * Holds the most recently built share dialog so shareClickListener can dismiss it; a fresh one
	 * is created on every share-button click.
	 */
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airticket_main_activity);
		// Must run before setText and loadUrl below, because both fields stay null until it fills
		// them.
		initIntents();
		 // WeChat API instance shared through the application object; here it is only used to
		 // check whether WeChat is installed.
		 api = ((MyApplication) getApplication()).api;
		title = (TextView) findViewById(R.id.title);
		vShareBtn = (ImageView) findViewById(R.id.vShareBtn);
		webView = (WebView) findViewById(R.id.webView);
		title.setText(mAdvertTitle);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// Loading the URL in the same view and returning true keeps link navigation inside this
		// WebView instead of handing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// With no extras or no URL extra nothing is loaded, so the page stays blank.
		if(mAdvertUrl!=null){
			webView.loadUrl(mAdvertUrl);
		}


		vShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty URL shows a toast instead of opening the share dialog.
				if(mAdvertUrl == null || mAdvertUrl.isEmpty()){
					AdvanceToast.show(AdvertActivity.this.mContext,"页面无内容,无法分享!");
				}
				else
				{
					View dialogView = LayoutInflater.from(AdvertActivity.this.mContext).inflate(R.layout.share_icons_view, null);
					AdvertActivity.this.dialog = new Dialog(AdvertActivity.this.mContext);
					AdvertActivity.this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					AdvertActivity.this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					AdvertActivity.this.dialog.setContentView(dialogView);
					// All five buttons share one listener, which tells them apart by view id.
					dialogView.findViewById(R.id.cancel).setOnClickListener(shareClickListener);
					dialogView.findViewById(R.id.share_collect).setOnClickListener(shareClickListener);
					dialogView.findViewById(R.id.share_link).setOnClickListener(shareClickListener);
					dialogView.findViewById(R.id.share_moment).setOnClickListener(shareClickListener);
					dialogView.findViewById(R.id.share_wechat).setOnClickListener(shareClickListener);
					//微信是否安装
					if(!api.isWXAppInstalled()){
						dialogView.findViewById(R.id.share_wechat_area).setVisibility(View.GONE);
						dialogView.findViewById(R.id.share_moment_area).setVisibility(View.GONE);
						dialogView.findViewById(R.id.share_collect_area).setVisibility(View.GONE);
					}else{
						dialogView.findViewById(R.id.share_wechat_area).setVisibility(View.VISIBLE);
						dialogView.findViewById(R.id.share_moment_area).setVisibility(View.VISIBLE);
						dialogView.findViewById(R.id.share_collect_area).setVisibility(View.VISIBLE);
					}
					AdvertActivity.this.dialog.show();
				}
			}


		});
		  }




	/**
	 * Builds the message before checking which button was pressed, so cancel also builds one but
	 * sends nothing. Only the three WeChat ids send it, share_link copies the URL, and every click
	 * ends by dismissing the dialog.
	 */
	private View.OnClickListener shareClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			IWXAPI api = ((MyApplication) getApplication()).api;
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = mAdvertUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = mAdvertTitle;
			// The description is the hotel name stored in user preferences.
			msg.description = UserPreference.getHotelName(mContext);


			// The thumbnail is the app launcher icon, decoded from resources on each click.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_srm_launcher);
			msg.setThumbImage(thumb);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Gives "webpage" followed by the current milliseconds, e.g. a clock of 1000 gives
			// "webpage1000".
			req.transaction = buildTransaction("webpage");
			req.message = msg;

			switch (view.getId()) {
				case R.id.share_wechat:
					req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
					break;
				case R.id.share_moment:
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					api.sendReq(req);
					break;
				case R.id.share_collect:
					req.scene = SendMessageToWX.Req.WXSceneFavorite;
					api.sendReq(req);
					break;
				case R.id.share_link:
					ClipboardManager mClipboardManager;
					mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					// Puts the advert URL on the clipboard as plain text under the label "WCM".
					mClipboardManager.setPrimaryClip(ClipData.newPlainText("WCM", mAdvertUrl));
					MyToast.show(AdvertActivity.this.mContext, getString(R.string.copy_done), Toast.LENGTH_SHORT);
					break;
			}

			// The dialog field is only set when the share dialog was built, hence the null check.
			if (AdvertActivity.this.dialog != null) {
				AdvertActivity.this.dialog.dismiss();
			}


		}
	};

	/**
	 * Returns the type followed by the current time in milliseconds; a null type yields only the
	 * digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private void initIntents() {
		// Without extras both fields stay null, and onCreate and the share button handle that
		// case.
		if (getIntent().getExtras() != null) {
			mAdvertUrl =  getIntent().getExtras().getString(INTENT_AD_URL);
			mAdvertTitle =  getIntent().getExtras().getString(INTENT_AD_TITLE);
		}
	}


}
