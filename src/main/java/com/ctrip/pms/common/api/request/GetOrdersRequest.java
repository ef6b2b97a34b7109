/*
 * Order search by customer, statuses, keyword, channel and check-in range, paged from an order id.
 */
package com.ctrip.pms.common.api.request;

import java.util.Date;
import java.util.List;

public class GetOrdersRequest extends BaseRequest {

    public String CustomerName;

    public List<String> OrderStatuses;

    public String Keyword;

    public String ChannelId;

    public Date CheckInStartDate;

    public Date CheckInEndDate;

    /**
     * Primitive, so an unset OrderId or PageSize stays 0 rather than null.
     */
    public long OrderId;

    public int PageSize;
}
