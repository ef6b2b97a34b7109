/*
 * Response after sending a verification SMS, returning the id of the issued code.
 */
package com.ctrip.pms.common.api.response;

import java.io.Serializable;

public class SendVerifyMobileMessageResponse extends BaseResponse
		implements Serializable {

	/**
	 * A fixed id keeps serialized forms readable across builds while the fields stay unchanged.
	 */
	private static final long serialVersionUID = -463112278381693661L;
	public String UserVerifyCodeId;//：验证码Id，用来验证验证码验证		String(50)
}
