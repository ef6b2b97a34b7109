/*
 * Describes an SMS template by id, name, type, content text and activation status, all held as
 * strings.
 */
package com.ctrip.pms.common.api.model;

import java.io.Serializable;

public class SMSTemplate implements Serializable {

    public String TemplateId;

    public String TemplateName;

    public String TemplateType;

    public String TemplateContent;

    public String ActiveStatus;


}
