/*
 * Request for the reason an order was refused, by order id.
 */
package com.ctrip.pms.common.api.request;

public class GetRefusedReasonRequest extends BaseRequest {
    public String PmsOrderId;
}
