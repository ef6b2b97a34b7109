/*
 * Shows a review page whose URL is fetched from the server. onCreate configures the WebView, and
 * initDates starts Loader. Loader calls H5Api.getCommentH5Page in the background and loads the
 * returned URL when it is non-empty.
 */
package com.ctrip.pms.aphone.ui.h5.comment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.api.H5Api;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetReviewH5PageResponse;
import com.ctrip.pms.common.content.BaseLoader;

public class CommentActivity extends BaseActivity {
	private WebView          webView;
	private LinearLayout comment_not_open_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_mian_activity);
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		comment_not_open_view = (LinearLayout) findViewById(R.id.comment_not_open_view);
		webSettings.setJavaScriptEnabled(true);
		//得到localStorage存储
		webSettings.setDomStorageEnabled(true);
		// Keeps link navigation inside this WebView by loading each URL itself and returning true.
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
		// These visibility changes run right after execute returns, before any response arrives.
		// Nothing in this class shows comment_not_open_view again.
		webView.setVisibility(View.VISIBLE);
		comment_not_open_view.setVisibility(View.GONE);
	}





	private class Loader extends BaseLoader {
		public Loader(Activity activity) {
			super(activity);
		}
		@Override
		protected BaseResponse doInBackground(Object... arg0) {
			return H5Api.getCommentH5Page(mContext);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// The response is only read when the base class's onPostExecute returns false.
			if (!super.onPostExecute(result)) {
				GetReviewH5PageResponse response = (GetReviewH5PageResponse) result;
				// A null or empty URL leaves the WebView visible but blank.
				if (response.Url != null&&!"".equals(response.Url)) {
					webView.loadUrl(response.Url);
				}
			}
			return true;
		}
	}
}
