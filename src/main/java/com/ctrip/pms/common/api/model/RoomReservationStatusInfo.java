/*
 * Models one room in a reservation status grid: its identity, daily prices, daily reservation
 * entries and a date summary, plus lock and dirty-room state. hasLock combines the global lock
 * flag with LockStatus, while isDirtyRoom and switchDirtyStatus read and flip DirtyStatus between
 * "T" and "F". The nested classes are inner, non-static classes, so creating one needs an
 * enclosing instance, as in outer.new DailyPriceClass().
 */
package com.ctrip.pms.common.api.model;

import com.ctrip.pms.common.api.request.GetRoomReservationStatusRequest;
import com.ctrip.pms.common.preference.PmsBaseInfo;

import java.util.ArrayList;
import java.util.Date;

/**
 * 每间的房间状态信息
 */
public class RoomReservationStatusInfo {

    public String RoomID;
    public String RoomNumber;
    public String RoomTypeID;
    public String RoomTypeName;
    public ArrayList<DailyPriceClass> DailyPrice;
    public ArrayList<RoomReservationStatusDailyInfo> RoomReservationStatusDailyInfoList;
    public DateInfoClass DateInfo;

    public int LockStatus;
    /**
     * "T" means dirty, and any other value, null included, counts as clean.
     */
    public String DirtyStatus;
    public int ExtraInfos;

    @Override
    public String toString() {
        return "RoomReservationStatusInfo{" +
                "RoomID='" + RoomID + '\'' +
                ", RoomNumber='" + RoomNumber + '\'' +
                ", RoomTypeID='" + RoomTypeID + '\'' +
                ", RoomTypeName='" + RoomTypeName + '\'' +
                ", DailyPrice=" + DailyPrice +
                ", RoomReservationStatusDailyInfoList=" + RoomReservationStatusDailyInfoList +
                ", DateInfo=" + DateInfo +
                '}';
    }


    /**
     * Returns true only if PmsBaseInfo.isOpenLockFn is set and LockStatus is positive. For
     * example, LockStatus 1 with the flag off gives false, and LockStatus 0 gives false either
     * way.
     */
    public boolean hasLock() {
        return PmsBaseInfo.isOpenLockFn && this.LockStatus > 0;
    }

    /**
     * An exact, case-sensitive match on "T", so "t", "F" and null all count as clean. Calling
     * equals on the literal means a null field does not throw.
     */
    public boolean isDirtyRoom() {
        if ("T".equals(this.DirtyStatus)) {
            return true;
        }

        return false;
    }

    /**
     * Any value other than "T", null included, becomes "T", so two calls starting from null give
     * "T" and then "F". The original null is not restored.
     */
    public void switchDirtyStatus() {
        if ("T".equals(this.DirtyStatus)) {
            this.DirtyStatus = "F";
        } else {
            this.DirtyStatus = "T";
        }
    }


    /**
     * One reservation on one day for this room. Its DateInfo uses the request's RangeDateClass,
     * unlike the outer DateInfo, which is of type DateInfoClass.
     */
    public class RoomReservationStatusDailyInfo {
        public long PmsOrderID;
        public String PmsOrderNO;
        public String OrderSource;
        public String OrderDetailId;
        public float Amount;
        public String GuaranteeType;
        public boolean NeedCarPick;
        public boolean NeedCarSend;
        public boolean RoomChange;
        public String RoomStatus;
        public String ChannelID;
        public String ChannelName;
        public GetRoomReservationStatusRequest.RangeDateClass DateInfo;
        public String CustomerMobile;
        public String CustomerName;
        public String ArrivalTime;
        public Date ArrivalDate;
        public Date StayIn;
        public Date StayOut;
        public Date DepartureDate;
        public int RoomNights;
        public int ExtraInfos;
        public String ExtraOrderNO;
        public String RoomTypeName;
        public float PaymentAmount;
        public boolean IsCredit;


        @Override
        public String toString() {
            return "RoomReservationStatusDailyInfo{" +
                    "Amount=" + Amount +
                    ", ArrivalDate=" + ArrivalDate +
                    ", ArrivalTime=" + ArrivalTime +
                    ", ChannelID='" + ChannelID + '\'' +
                    ", ChannelName='" + ChannelName + '\'' +
                    ", CustomerMobile='" + CustomerMobile + '\'' +
                    ", CustomerName='" + CustomerName + '\'' +
                    ", DepartureDate=" + DepartureDate +
                    ", ExtraOrderNO='" + ExtraOrderNO + '\'' +
                    ", GuaranteeType='" + GuaranteeType + '\'' +
                    ", NeedCarPick=" + NeedCarPick +
                    ", NeedCarSend=" + NeedCarSend +
                    ", OrderSource='" + OrderSource + '\'' +
                    ", PmsOrderID='" + PmsOrderID + '\'' +
                    ", PmsOrderNO='" + PmsOrderNO + '\'' +
                    ", RoomChange=" + RoomChange +
                    ", RoomNights=" + RoomNights +
                    ", RoomStatus='" + RoomStatus + '\'' +
                    ", RoomTypeName='" + RoomTypeName + '\'' +
                    ", PaymentAmount=" + PaymentAmount + '\'' +
                    ", OrderDetailId=" + OrderDetailId +
                    '}';
        }
    }

    public class DailyPriceClass {
        public float Price;
    }

    public class DateInfoClass {
        public Date Date;
        public String Holiday;
        /**
         * These quantities are stored as strings, so any arithmetic on them needs parsing first.
         */
        public String AvailabeQuantity;
        public String UnassignedQuantity;
        public String CanceledQuantity;
    }


}
