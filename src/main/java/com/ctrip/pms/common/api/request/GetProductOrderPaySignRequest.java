/*
 * Request for a payment signature of a product order with a sign type.
 */
package com.ctrip.pms.common.api.request;

public class GetProductOrderPaySignRequest extends BaseRequest {

    public String ProductOrderId;

	public String SignType;

	public String HotelId;
}
