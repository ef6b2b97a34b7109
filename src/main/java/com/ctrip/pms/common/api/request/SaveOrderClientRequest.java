/*
 * Saves the guest entries of an order, using the client class nested in OrderDetail.
 */
package com.ctrip.pms.common.api.request;

import com.ctrip.pms.common.api.model.OrderDetail;

import java.util.ArrayList;

public class SaveOrderClientRequest extends BaseRequest {
    public ArrayList<OrderDetail.OrderClientInfoClass> OrderClients;
}
