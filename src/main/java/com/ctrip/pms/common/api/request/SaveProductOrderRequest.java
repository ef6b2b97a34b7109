/*
 * Saves a commodity order together with an action string that names the save operation.
 */
package com.ctrip.pms.common.api.request;

import com.ctrip.pms.common.api.model.CommodityOrder;

public class SaveProductOrderRequest extends BaseRequest {

	public CommodityOrder ProductOrderInfo;

    public String SaveProductOrderAction;

}
