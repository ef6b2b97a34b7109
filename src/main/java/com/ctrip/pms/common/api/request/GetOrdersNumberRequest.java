/*
 * Request for order counts, one per status in the given list.
 */
package com.ctrip.pms.common.api.request;

import java.util.ArrayList;

public class GetOrdersNumberRequest extends BaseRequest {
    public ArrayList<String> OrderStatuses;
}
