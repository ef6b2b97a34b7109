/*
 * Request for distribution alliance URLs that carries a token and a hotel id.
 */
package com.ctrip.pms.common.api.request;

public class GetDistributionAlliancesUrlsRequest extends BaseRequest {
    public String Token;
}
