/*
 * Query for new unhandled orders by app, order, operator and a string page size.
 */
package com.ctrip.pms.common.api.request;

public class GetNewUnhanderOrderRequest extends BaseRequest {
    public String AppName;
    public String OrderId;
    public String OperationUserId;
    public String PageSize;
}
