// Stand-in for the windmill HTTP client (com.windmill.Windmill): hands on to okhttp3. The request runs
// on okhttp's worker threads; the callback's onStart, onSuccess/onError and onFinish run on the main looper.
package com.windmill;

import java.io.IOException;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.windmill.callback.Callback;
import com.windmill.response.WindmillResponse;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Windmill {

	private static OkHttpClient sClient;
	private static Handler sHandler;

	public static PostBuilder post(Context context, String url) {
		return new PostBuilder(url);
	}

	private static synchronized OkHttpClient client() {
		if (sClient == null) {
			sClient = new OkHttpClient();
		}
		return sClient;
	}

	private static synchronized Handler handler() {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		return sHandler;
	}

	public static class PostBuilder {

		private String url;
		private Map<String, String> params;

		PostBuilder(String url) {
			this.url = url;
		}

		public PostBuilder params(Map<String, String> params) {
			this.params = params;
			return this;
		}

		public RequestCall build() {
			FormBody.Builder body = new FormBody.Builder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
				}
			}
			return new RequestCall(new Request.Builder().url(url).post(body.build()).build());
		}
	}

	public static class RequestCall {

		private Request request;

		RequestCall(Request request) {
			this.request = request;
		}

		public <T> void execute(final Callback<T> callback) {
			final Handler handler = handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onStart();
				}
			});
			client().newCall(request).enqueue(new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					postError(handler, callback);
				}

				@Override
				public void onResponse(Call call, Response response) {
					try {
						if (!response.isSuccessful()) {
							postError(handler, callback);
							return;
						}
						WindmillResponse windmillResponse = new WindmillResponse();
						windmillResponse.code = response.code();
						windmillResponse.httpResponse = response;
						final T result = callback.parseResponse(windmillResponse);
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onSuccess(result);
								callback.onFinish();
							}
						});
					} catch (Exception e) {
						postError(handler, callback);
					} finally {
						response.close();
					}
				}
			});
		}

		private static void postError(Handler handler, final Callback<?> callback) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onError();
					callback.onFinish();
				}
			});
		}
	}
}
