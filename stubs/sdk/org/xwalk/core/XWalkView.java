// Stand-in for Crosswalk's org.xwalk.core.XWalkView: the platform WebView does the work
// (evaluateJavascript and addJavascriptInterface are WebView's own).
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class XWalkView extends WebView {

	public XWalkView(Context context) {
		super(context);
	}

	public XWalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void load(String url, String content) {
		if (content == null) {
			loadUrl(url);
		} else {
			loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
		}
	}
}
