/*
 * Request that pairs a user id with question text, plus the inherited hotel id.
 */
package com.ctrip.pms.common.api.request;

public class AddQuestionRequest extends BaseRequest {

    public String PmsUserId;

    public String QuestionContent;


}
