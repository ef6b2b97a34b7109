// Stand-in for the windmill HTTP client's com.windmill.callback.StringCallback.
package com.windmill.callback;

import com.windmill.response.WindmillResponse;

public abstract class StringCallback extends Callback<String> {

	@Override
	public String parseResponse(WindmillResponse response) throws Exception {
		return response.httpResponse.body().string();
	}
}
