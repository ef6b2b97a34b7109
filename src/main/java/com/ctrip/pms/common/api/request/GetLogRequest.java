/*
 * Log query filtered by user, operation type, mobile, order and a Date window, paged from a log id
 * or a template-send id.
 */
package com.ctrip.pms.common.api.request;

import java.util.Date;

public class GetLogRequest extends BaseRequest {


    public String PMSUserId;

    public String OperationType;

    public String MobileNumber;

    public String OperationLogId;

    public String TemplateSendDetailId;

    public int PageSize;

    public Date StartDate;

    public Date EndDate;

    public String PmsOrderId;

    /**
     * Prints the subclass fields, then appends BaseRequest's text after the closing brace; with
     * PageSize 20 and HotelId H1 the text ends ", PageSize=20} BaseRequest{HotelId='H1'}", and
     * unset strings or dates print as null.
     */
    @Override
    public String toString() {
        return "GetLogRequest{" +
                "PMSUserId='" + PMSUserId + '\'' +
                ", PmsOrderId='" + PmsOrderId + '\'' +
                ", OperationType='" + OperationType + '\'' +
                ", MobileNumber='" + MobileNumber + '\'' +
                ", StartDate='" + StartDate + '\'' +
                ", EndDate='" + EndDate + '\'' +
                ", OperationLogId='" + OperationLogId + '\'' +
                ", TemplateSendDetailId='" + TemplateSendDetailId + '\'' +
                ", PageSize=" + PageSize +
                "} " + super.toString();
    }
}
