/*
 * Shows a message body, passed as an HTML string in the EXTRA_PAGE_DATE extra, inside a WebView.
 */
package com.ctrip.pms.aphone.ui.settings;

import android.os.Bundle;
import android.webkit.WebView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;

public class MessageDetailsActivity extends BaseActivity {

    public static final String EXTRA_PAGE_DATE = "page_date";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_details_activity);
        WebView webView = (WebView) findViewById(R.id.message_details_webview);
        // The string is rendered as UTF-8 text/html with no base URL and no history URL.
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra(EXTRA_PAGE_DATE), "text/html", "utf-8", null);
    }
}
