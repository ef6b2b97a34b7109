// Stand-in for the windmill HTTP client's com.windmill.callback.Callback. parseResponse runs on the
// worker thread; onStart, onSuccess/onError and onFinish run on the main thread.
package com.windmill.callback;

import com.windmill.response.WindmillResponse;

public abstract class Callback<T> {

	public void onStart() {
	}

	public void onFinish() {
	}

	public abstract T parseResponse(WindmillResponse response) throws Exception;

	public abstract void onSuccess(T response);

	public abstract void onError();
}
