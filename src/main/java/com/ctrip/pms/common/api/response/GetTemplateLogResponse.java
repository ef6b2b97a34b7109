/*
 * Response data listing SMS template send details as SMSLog models.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.SMSLog;

import java.util.ArrayList;

public class GetTemplateLogResponse extends BaseResponse{
    public ArrayList<SMSLog> TemplateSendDetailList;
}
