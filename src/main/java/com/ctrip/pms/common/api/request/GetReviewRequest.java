/*
 * Review query filtered by state, level and source, paged from a review id.
 */
package com.ctrip.pms.common.api.request;

public class GetReviewRequest extends BaseRequest {
    public String ReviewStat;
    public String ReviewLevelType;
    public int PageSize;
    public String ReviewSource;
    public String StartReviewId;


}
