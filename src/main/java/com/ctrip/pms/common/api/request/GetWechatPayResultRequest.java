/*
 * Request for the WeChat payment result of one product order.
 */
package com.ctrip.pms.common.api.request;

public class GetWechatPayResultRequest extends BaseRequest {
    public String ProductOrderId;
}
