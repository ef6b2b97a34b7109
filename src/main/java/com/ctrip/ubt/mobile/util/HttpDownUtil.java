/*
 * Wraps HttpURLConnection for three kinds of request: a GET that returns the body, a GET that
 * returns only the status code, and a JSON POST that reports to a listener. All three share open
 * for timeouts, catch and log every error, and disconnect in finally; the two that read a body use
 * read to decode it as UTF-8.
 */
package com.ctrip.ubt.mobile.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownUtil {
    private static final String LOG_TAG = "UBTMobileAgent-HttpDownUtil";
    /**
     * Applied to both connect and read, 15 seconds each.
     */
    private static final int TIMEOUT = 15 * 1000;

    private HttpDownUtil() {
    }

    public interface HttpPostFinishedListener {
        void onPostFinished(String host, int responseCode, String msg);
    }

    /**
     * GET请求，返回响应内容，失败返回null
     */
    public static String download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            // Any status outside 200 to 299 gives null; for example, 304 / 100 is 3.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            return read(conn.getInputStream());
        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, t.getMessage(), t);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * GET上传数据，返回HTTP状态码，出错返回0
     */
    public static int upload(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            // Reading the code sends the request; the body is never read.
            return conn.getResponseCode();
        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, t.getMessage(), t);
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String sendPost(String url, String body, HttpPostFinishedListener listener) {
        HttpURLConnection conn = null;
        int code = 0;
        String response = null;
        // Falls back to the full URL string when parsing fails before a host is known.
        String host = url;
        try {
            host = new URL(url).getHost();
            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
            code = conn.getResponseCode();
            // Non-2xx bodies come from the error stream, which can be null and then makes response
            // null.
            response = read(code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream());
        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, t.getMessage(), t);
            // On failure the listener gets the exception message, and code keeps whatever was set,
            // 0 if no response was read.
            response = t.getMessage();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Called after disconnect on every path, failures included.
        if (listener != null) {
            listener.onPostFinished(host, code, response);
        }
        return response;
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    private static String read(InputStream is) throws Exception {
        // A null stream, which getErrorStream can return, yields null.
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = is.read(buf)) != -1) {
                baos.write(buf, 0, n);
            }
        } finally {
            // Closes the stream even when reading fails.
            is.close();
        }
        return new String(baos.toByteArray(), "UTF-8");
    }
}
