/*
 * Tests the web screens: the JavaScript bridge of WebActivity and two file viewers built on it.
 * The first test takes the bridge registered under JS_NAME and stores a user through login. It
 * reads the user back through getUserInfo, checks the callback script, then checks that goBack
 * finishes the screen. The second builds a small .xls and a .docx with Apache POI, serves each
 * from the test server through view, and checks the HTML each viewer loads into its WebView.
 */
package com.nornetec.android.srm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.server.PmsServer;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest extends AppTest {

    @Test
    public void theBridgeHandsBackTheStoredUserAndGoesBack() {
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1:18091/srm_hy/html/home.html");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webview);
        // The bridge object is taken from the shadow WebView, so the test calls its Java methods
        // directly without running any page script.
        HyBirdForActivity bridge = (HyBirdForActivity) shadowOf(web).getJavascriptInterface(WebActivity.JS_NAME);

        String user = "{\"responseData\":{\"hy_token\":\"t1\"},\"jpushKey\":\"\"}";
        // Each bridge call takes the data and a callback id; the id 2 passed to getUserInfo
        // reappears as the first argument of hyCallbackSucc.
        bridge.login(user, "1");
        bridge.getUserInfo("", "2");
        // The callback reaches the WebView only once the main looper has run, so it is idled
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected script embeds the JSON given to login unchanged, showing that getUserInfo
        // hands back exactly what was stored.
        assertEquals("javascript:hyCallbackSucc(2," + user + ");", shadowOf(web).getLastEvaluatedJavascript());

        bridge.goBack("", "3");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theViewersShowASpreadsheetsCellsAndADocumentsText() throws Exception {
        HSSFWorkbook book = new HSSFWorkbook();
        // The cell is in column 1 of row 0, so the expected table has an empty cell before it, and
        // its angle brackets must appear escaped as &lt; and &gt;.
        book.createSheet("房态").createRow(0).createCell(1).setCellValue("大床房 <2>");
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        book.write(xls);
        XWPFDocument doc = new XWPFDocument();
        doc.createParagraph().createRun().setText("入住须知");
        ByteArrayOutputStream docx = new ByteArrayOutputStream();
        doc.write(docx);

        assertTrue(view(ReadExcelActivity.class, "rooms.xls", xls).contains("<h3>房态</h3><table border=\"1\"><tr><td></td><td>大床房 &lt;2&gt;</td></tr></table>"));
        assertTrue(view(ReadWordActivity.class, "notice.docx", docx).contains("<p>入住须知</p>"));
    }

    /** Opens the viewer with the extras HyBird.openWebView puts, for a file the server holds; returns the page it shows. */
    private String view(Class<? extends WebActivity> viewer, final String name, final ByteArrayOutputStream file) throws Exception {
        // The handler answers with the bytes written by POI as the file body and an empty
        // BaseResponse.
        server.route("/files/" + name, true, new PmsServer.Handler() {
            @Override
            public BaseResponse handle(PmsServer.Call c) {
                c.file = file.toByteArray();
                return new BaseResponse();
            }
        });
        // The title check below shows that naviBarTitle reaches the navi_title view.
        Intent intent = new Intent().putExtra("url", server.url() + "/files/" + name).putExtra("showNaviBar", "").putExtra("naviBarTitle", name);
        WebActivity activity = Robolectric.buildActivity(viewer, intent).setup().get();
        assertEquals(name, ((TextView) activity.findViewById(R.id.navi_title)).getText().toString());
        final WebView web = (WebView) activity.findViewById(R.id.webview);
        // The viewer fetches and renders the file after setup, so the wait ends once any data has
        // been loaded with a base URL.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        });
        // data is the HTML string the viewer passed to loadDataWithBaseURL.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}
