/*
 * Records one SMS sending entry: the template and content sent to a client, for which user and
 * order, when it is planned to go out, and its status. toString lists every field for logging,
 * including the message Content and the client name.
 */
package com.ctrip.pms.common.api.model;

import java.io.Serializable;
import java.util.Date;

public class SMSLog implements Serializable {

    public String TemplateSendDetailID;

    public String HotelID;

    public String TemplateID;

    public String ClientName;

    public String Content;

    public String PmsUserId;

    public String PmsOrderId;

    public String Device;

    /**
     * This is the planned send time, not the actual one, and it is null when not set.
     */
    public Date PlanSendDateTime;

    public String SendStatus;

    @Override
    public String toString() {
        return "SMSLog{" +
                "TemplateSendDetailID='" + TemplateSendDetailID + '\'' +
                ", HotelID='" + HotelID + '\'' +
                ", TemplateID='" + TemplateID + '\'' +
                ", ClientName='" + ClientName + '\'' +
                ", Content='" + Content + '\'' +
                ", PmsUserId='" + PmsUserId + '\'' +
                ", PmsOrderId='" + PmsOrderId + '\'' +
                ", Device='" + Device + '\'' +
                ", PlanSendDateTime=" + PlanSendDateTime +
                ", SendStatus='" + SendStatus + '\'' +
                '}';
    }
}
