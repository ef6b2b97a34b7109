/*
 * Clock list query for a user, paged from a clock id; the page size is a string.
 */
package com.ctrip.pms.common.api.request;

public class GetClocksRequest extends BaseRequest {

    public String pageSize;

    public String StartClockId;

    public String PmsUserId;
}
