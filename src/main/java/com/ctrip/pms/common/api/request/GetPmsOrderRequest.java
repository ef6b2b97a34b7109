/*
 * Request for one order by order id, together with a guest id.
 */
package com.ctrip.pms.common.api.request;

public class GetPmsOrderRequest extends BaseRequest {

    public String GuestId;
    public String PmsOrderId;
}
