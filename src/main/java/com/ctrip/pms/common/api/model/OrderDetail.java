/*
 * Serializable line of an order covering one room stay: fees, stay dates, room, room type, rate
 * plan, OTA room data and the guests staying. The nested OrderClientInfoClass treats two guest
 * entries as the same person when their name and ID number match.
 */
package com.ctrip.pms.common.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class OrderDetail implements Serializable {
    private static final long serialVersionUID = -3835208254112009298L;

    public long OrderDetailId;
    public boolean ActionFlag;
    /**
     * Starts active as "T", so newly built details count as active unless changed.
     */
    public String ActiveStatus = "T";
    public float AuditAmount;
    public float CommissionAmount;
    public String OrderDetailStatus;
    public float OtherFee;
    public float RoomFee;
    public ArrayList<OrderClientInfoClass> OrderClientInfo;
    public Date StayInDate;
    public Date StayOutDate;
    public String RateAmountDetail;
    public String Remark;

    public RoomInfo Room;
    public RoomTypeInfo RoomType;
    public boolean OverSaleStatus;

    public RatePlanInfo RatePlan;

    public float OTARoomTypeRate;
    public String OTARoomTypeName;
    public boolean OTARoomTypeBindStatus;


    /**
     * One guest attached to an order detail, including app-only flags for local ID scans and
     * checkbox selection.
     */
    public static class OrderClientInfoClass implements Serializable {
        public String OrderClientID;
        public String HotelID;
        public String ClientName;
        public String ClientIDNOType;
        public String ClientIDNO;
        public String ClientPhone;
        public String OrderDetailID;
        public String ClientEmail;
        public String PmsOrderID;
        public String ActiveStatus;
        public String DataChangeLastTime;
        public String ImagePath;
        public String OperatorUserId;
        public String PhoneLocus;
        public boolean isLocalScan; //是否是本地扫描得来
        public boolean isChecked; //选择框是否被选择

        public String RoomNO;

        /**
         * Equality uses only ClientName and ClientIDNO, so entries differing only in room, phone
         * or flags compare equal. Both fields must be non-null on the receiving object, or the
         * equals calls throw NullPointerException.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            OrderClientInfoClass that = (OrderClientInfoClass) o;

            if (!ClientName.equals(that.ClientName)) return false;
            return ClientIDNO.equals(that.ClientIDNO);

        }

        /**
         * Built from the same two fields as equals, so equal guests land in the same hash bucket.
         * Example: two entries with the same name and ID but different RoomNO collapse to one in a
         * HashSet.
         */
        @Override
        public int hashCode() {
            int result = ClientName.hashCode();
            result = 31 * result + ClientIDNO.hashCode();
            return result;
        }
    }

}
