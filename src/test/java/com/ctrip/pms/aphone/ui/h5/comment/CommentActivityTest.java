/*
 * Checks that, once signed in, the review screen loads in its WebView the test server's review
 * page for hotel 301. The URL is set after startup, so the test waits until the shadow WebView
 * records one, then compares it with the full address built from the server's base URL and page
 * prefix.
 */
package com.ctrip.pms.aphone.ui.h5.comment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.server.WebEndpoints;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest extends AppTest {

    @Test
    public void loadsTheReviewPageOfTheHotel() throws Exception {
        login();
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class).setup().get();
        final WebView web = (WebView) a.findViewById(R.id.webView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        assertEquals(server.url() + WebEndpoints.PAGES + "review?hotelId=301", shadowOf(web).getLastLoadedUrl());
    }
}
