package com.nornetec.android.srm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void theBridgeHandsBackTheStoredUserAndGoesBack() {
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1:18091/srm_hy/html/home.html");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webview);
        HyBirdForActivity bridge = (HyBirdForActivity) shadowOf(web).getJavascriptInterface(WebActivity.JS_NAME);

        String user = "{\"responseData\":{\"hy_token\":\"t1\"},\"jpushKey\":\"\"}";
        bridge.login(user, "1");
        bridge.getUserInfo("", "2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:hyCallbackSucc(2," + user + ");", shadowOf(web).getLastEvaluatedJavascript());

        bridge.goBack("", "3");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
