/*
 * Apache HttpClient helpers for making clients and reading response bodies.
 */
package com.ctrip.pms.common.utils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	public interface HttpResponseCallback {
		void handleResponse(HttpResponse response);
	}

	public static HttpClient getHttpClient(String url) {
		return new DefaultHttpClient();
	}

	public static String getResponseString(HttpResponse response) throws IOException {
		// A response with no entity yields null rather than an empty string. Otherwise the body is
		// decoded with the charset the entity declares, or UTF-8 if it declares none.
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return null;
		}
		return EntityUtils.toString(entity, "UTF-8");
	}
}
