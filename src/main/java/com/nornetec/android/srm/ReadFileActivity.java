/*
 * Downloads the document at getUrl() into the app cache directory, turns it into an HTML fragment
 * through the subclass's toHtml, and shows it in the XWalkView with id webview. The conversion is
 * done inside parseResponse and its result is kept in a callback field, so by the time onSuccess
 * runs only the page wrapping and loading remain. On failure the user gets a short toast instead.
 */
package com.nornetec.android.srm;

import android.os.Bundle;
import android.widget.Toast;

import com.windmill.Windmill;
import com.windmill.callback.FileCallBack;
import com.windmill.response.WindmillResponse;

import java.io.File;

import org.xwalk.core.XWalkView;

/**
 * 下载文件,转成html后在页面中显示(ReadExcelActivity, ReadWordActivity)
 */
public abstract class ReadFileActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String url = getUrl();
        LogTools.printNetRequest("URL : " + url);
        // The cached file takes the last path segment of the URL as its name, e.g.
        // .../files/plan.docx becomes plan.docx; a URL without a slash gives lastIndexOf -1, so
        // the whole URL is used. Subclasses that choose a parser by extension depend on this name.
        Windmill.post(this, url)
                .build()
                .execute(new FileCallBack(getCacheDir().getPath(), url.substring(url.lastIndexOf('/') + 1)) {
                    // Carries the converted fragment from parseResponse to onSuccess.
                    private String html;

                    @Override
                    public File parseResponse(WindmillResponse response) throws Exception {
                        File file = super.parseResponse(response);
                        html = toHtml(file);
                        return file;
                    }

                    // The fragment is wrapped in a minimal page declaring UTF-8 so non-ASCII text
                    // displays correctly, and the original URL is passed along with the content.
                    @Override
                    public void onSuccess(File response) {
                        ((XWalkView) findViewById(R.id.webview)).load(url, "<html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>");
                    }

                    @Override
                    public void onError() {
                        LogTools.printNetRequest("返回 : error! " + url);
                        Toast.makeText(ReadFileActivity.this, "文件打开失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 文件内容转成html,在后台线程执行
     */
    protected abstract String toHtml(File file) throws Exception;
}
