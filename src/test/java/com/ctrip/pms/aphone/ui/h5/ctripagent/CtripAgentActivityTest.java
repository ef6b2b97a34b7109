/*
 * Checks that the agent screen first loads the sign-in page and then, on each tab click, that
 * tab's page, all under the server's agent prefix with a token. The page helper checks the prefix,
 * fetches the HTML over HTTP and rejects the invalid-token notice. The test then looks for a
 * marker that each page carries.
 */
package com.ctrip.pms.aphone.ui.h5.ctripagent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.server.WebEndpoints;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CtripAgentActivityTest extends AppTest {

    @Test
    public void loadsTheSignInPageThenEachTab() throws Exception {
        login();
        CtripAgentActivity a = Robolectric.buildActivity(CtripAgentActivity.class).setup().get();
        final WebView web = (WebView) a.findViewById(R.id.webView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        String base = server.url() + WebEndpoints.PAGES + "agent/";
        assertTrue(page(shadowOf(web).getLastLoadedUrl(), base + "login").contains("Welcome"));
        // The URL is read right after each click, with no wait, so a tab must load its page at
        // once.
        a.findViewById(R.id.vHomeLayout).performClick();
        assertTrue(page(shadowOf(web).getLastLoadedUrl(), base + "home").contains("<h1>"));
        a.findViewById(R.id.vOrderLayout).performClick();
        assertTrue(page(shadowOf(web).getLastLoadedUrl(), base + "order").contains("<table>"));
        a.findViewById(R.id.vCommissionLayout).performClick();
        assertTrue(page(shadowOf(web).getLastLoadedUrl(), base + "commission").contains("Total commission"));
    }

    /** The page at url, which must be the server's page prefix (the token is valid, so it is not the sign-in notice). */
    private static String page(String url, String prefix) throws Exception {
        // The URL must start with the prefix followed by "?token=". The URL is the failure
        // message, so a mismatch shows what was loaded.
        assertTrue(url, url.startsWith(prefix + "?token="));
        InputStream in = new URL(url).openStream();
        try {
            // The \A delimiter makes Scanner return the whole stream as one token. An empty body
            // makes next() throw.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(html, !html.contains("not valid"));
            return html;
        } finally {
            // Closing in finally releases the connection even when the checks above fail.
            in.close();
        }
    }
}
