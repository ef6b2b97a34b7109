/*
 * Bonus score query that is paged from a score id with a page size.
 */
package com.ctrip.pms.common.api.request;

public class GetBonusScoreRequest extends BaseRequest {
    public String BonusScoreID;
    public int PageSize;
}
