/*
 * Request for the replies to one review by review id.
 */
package com.ctrip.pms.common.api.request;

public class GetReviewReplyRequest extends BaseRequest {
    public String ReviewInfoId;
}
