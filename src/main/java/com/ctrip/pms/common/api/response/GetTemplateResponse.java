/*
 * Response data listing SMS templates as SMSTemplate models.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.SMSTemplate;

import java.util.ArrayList;

/**
 *@desc 获取短信模板类
 */
public class GetTemplateResponse extends BaseResponse{
    public ArrayList<SMSTemplate> TemplateList;
}
