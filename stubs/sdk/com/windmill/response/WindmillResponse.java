// Stand-in for the windmill HTTP client's com.windmill.response.WindmillResponse.
package com.windmill.response;

import okhttp3.Response;

public class WindmillResponse {

	public int code;
	public Response httpResponse;
}
