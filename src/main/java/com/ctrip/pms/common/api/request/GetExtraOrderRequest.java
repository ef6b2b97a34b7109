/*
 * Request for the extra orders that belong to one order id.
 */
package com.ctrip.pms.common.api.request;

public class GetExtraOrderRequest extends BaseRequest {

    public String PmsOrderID;
}
