/*
 * Request that posts a user's reply text to one review.
 */
package com.ctrip.pms.common.api.request;

public class ReplyReviewRequest extends BaseRequest {
    public String ReviewInfoId;
    public String ReplyContent;

    public String PmsUserId;
}
