/*
 * Carries operating-report data as a response object: a series of dated values and a set of real
 * order totals. OperationType is a separate enum that lists four report kinds, and nothing in this
 * class refers to it.
 */
package com.ctrip.pms.common.api.model;

import com.ctrip.pms.common.api.response.BaseResponse;

import java.util.List;

public class ReportOperationInfo extends BaseResponse {
    public List<BusinessData> BusinessData;
    /**
     * Null until assigned, since no instance is created by default.
     */
    public OrderRealStatic OrderRealStatistic;

    @Override
    public String toString() {
        return "ReportOperationModel [OrderRealStatistic=" + OrderRealStatistic
                + ", BusinessData=" + BusinessData + "]";
    }

    public static class BusinessData {
        /**
         * The date is kept as text, so its format is whatever the filler supplies and nothing here
         * checks it.
         */
        public String DataDate;
        public float DataValue;

        @Override
        public String toString() {
            return "BusinessData [DataDate=" + DataDate + ", DataValue="
                    + DataValue + "]";
        }
    }

    public static class OrderRealStatic {
        public double RealRoomFee;
        public double RealRoomCommission;
        public double RealEarnings;
        public double RealRoomNights;
        public double AvgRoomPrice;
        public double CheckInRate;

        @Override
        public String toString() {
            return "OrderRealStatic [RealRoomFee=" + RealRoomFee
                    + ", RealRoomCommission=" + RealRoomCommission
                    + ", RealEarnings=" + RealEarnings + ", RealRoomNights="
                    + RealRoomNights + ", AvgRoomPrice=" + AvgRoomPrice
                    + ", CheckInRate=" + CheckInRate + "]";
        }
    }

    public enum OperationType {
        /**
         * The constant order fixes ordinal values 0 to 3, so reordering changes ordinal() and any
         * value stored from it.
         */
        SalesIncome, NightsData, CheckInRate, AverageRoomPrice;
    }

}
