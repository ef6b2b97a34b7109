/*
 * Request for the payment parameters of a product order, with client IP and sign type.
 */
package com.ctrip.pms.common.api.request;

public class GetProductOrderPayParamtersRequest extends BaseRequest {

    public String ProductOrderId;

	public String ClientIP;

	public String SignType;
}
