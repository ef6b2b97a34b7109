/*
 * Full serializable order record with channel, contact, guarantee, spendings, reminders, details,
 * payments and guests. Helper predicates decide whether the order came in through the API and from
 * which channel, and getOrderStatusString maps the status code to a string resource using
 * OrderInfo's constants.
 */
package com.ctrip.pms.common.api.model;

import com.ctrip.pms.common.R;
import com.ctrip.pms.common.api.response.GetClocksResponse;
import com.ctrip.pms.common.preference.Arguments;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PmsOrderInfo implements Serializable {
    private static final long serialVersionUID = 1446467439688826093L;
    public String PmsOrderId;
    public String OrderNumber;
    public String HotelId;
    public String OrderStatus;
    public OrderChannelInfo Channel;
    public float TotalAmount;
    public String Remark;
    public Date CheckInDate;
    public Date CreateTime;
    public String AppName;//软件名称
    public DictionaryInfo GuaranteeType;
    public ContactInfo Contact;
    public boolean NeedCarSend;
    public boolean NeedCarPick;

    public int LastArrivalTime;

    public List<OrderSpending> OrderSpendings;

    public List<GetClocksResponse.Clock> OrderReminds;

    public String OrderSource;
    public Date CheckOutDate;
    public String RoomTypeName;
    public boolean IsCredit;
    public String ExtraOrderNo;
    public ArrayList<OrderDetail.OrderClientInfoClass> OrderClientInfo;
    public List<OrderDetail> OrderDetails;
    public List<OrderPayment> OrderPayments;
    public boolean NormalContactPhone;
    public String TotalPaymentAmount;
    public boolean IsCtripQunarWhiteHotel;
    public String SubOrderSource;


    public String PaymentType;

    public int RoomNights; // 间夜数




    /**
     * Order source codes; isSourceApi checks OrderSource against the "API" value.
     */
    public static final String ORDER_SOURCE_API = "API";
    public static final String ORDER_SOURCE_OPR = "OPR";
    public boolean isSourceApi() {
        return ORDER_SOURCE_API.equals(this.OrderSource);
    }

    /**
     * Channel is read only once the source is "API", so non-API orders with a null Channel return
     * false safely, but API orders need a non-null Channel. Channel id "2" is checked here.
     */
    public boolean isCtripSourceApi() {
        return isSourceApi() && "2".equals(this.Channel.ChannelId);
    }

    /**
     * Same short-circuit rule as above, with channel id "7".
     */
    public boolean isQunarSourceApi() {
        return isSourceApi() && "7".equals(this.Channel.ChannelId);
    }

    /**
     * 是否是去哪API订单,包括普通API和无忧住
     */
    public boolean isQunarAPIOrder() {
        // When the first helper returns true, Channel is never read. Otherwise Channel is
        // dereferenced only after the second helper passes and IsCtripQunarWhiteHotel is true, and
        // only then must it be non-null.
        return Arguments.Order.isSourceApi4QNR(this.OrderSource) || ( Arguments.Order.isSourceApi4EBK(this.OrderSource) && this.IsCtripQunarWhiteHotel &&  "7".equals(this.Channel.ChannelId));
    }

    /**
     * 是否是无忧住API订单
     */
    public boolean isQunarNoShowAPIOrder() {
        // Channel is read only when SubOrderSource is exactly "HWD", since the && stops evaluation
        // before the channel check.
        return "HWD".equals(this.SubOrderSource) && "7".equals(this.Channel.ChannelId);
    }


    /**
     * Omits dates, spendings, reminders, guest list and several flags, so it is not a full dump of
     * the order.
     */
    @Override
    public String toString() {
        return "PmsOrderInfo{" +
                "PmsOrderId=" + PmsOrderId +
                ", OrderNumber='" + OrderNumber + '\'' +
                ", HotelId='" + HotelId + '\'' +
                ", OrderStatus='" + OrderStatus + '\'' +
                ", Channel=" + Channel +
                ", LastArrivalTime=" + LastArrivalTime +
                ", GuaranteeType=" + GuaranteeType +
                ", Contact=" + Contact +
                ", OrderDetails=" + OrderDetails +
                ", OrderPayments=" + OrderPayments +
                ", NeedCarSend=" + NeedCarSend +
                ", NeedCarPick=" + NeedCarPick +
                ", TotalAmount=" + TotalAmount +
                ", Remark='" + Remark + '\'' +
                ", OrderSource='" + OrderSource + '\'' +
                ", ExtraOrderNo='" + ExtraOrderNo + '\'' +
                '}';
    }

    /**
     * Follows OrderInfo.getOrderStatusTextResource except that DCL gives the plain cancel label
     * rather than the guest-cancel one. A null or unmatched status gives the unknown label.
     */
    public int getOrderStatusString() {
        int id = 0;

        if (OrderInfo.kOrderStatusINI.equals(this.OrderStatus) || OrderInfo.kOrderStatusRCV.equals(this.OrderStatus)) {
            id = R.string.status_booked;
        } else if (OrderInfo.kOrderStatusNOS.equals(this.OrderStatus)) {
            id = R.string.status_not_arrived;
        } else if (OrderInfo.kOrderStatusCKN.equals(this.OrderStatus) || OrderInfo.kOrderStatusPCI.equals(this.OrderStatus)) { // 增加联房成功
            id = R.string.status_checkin;
        } else if (OrderInfo.kOrderStatusCKO.equals(this.OrderStatus)) {
            id = R.string.status_left;
        } else if (OrderInfo.kOrderStatusNEW.equals(this.OrderStatus)) {
            id = R.string.status_not_confirmed;
        } else if (OrderInfo.kOrderStatusCXL.equals(this.OrderStatus)) {
            id = R.string.status_cancel;
        } else if (OrderInfo.kOrderStatusDCL.equals(this.OrderStatus)) {
            id = R.string.status_cancel;
        } else if (OrderInfo.kOrderStatusRJC.equals(this.OrderStatus)) {
            id = R.string.status_rejected;
        } else {
            id = R.string.unknown;
        }

        return id;
    }
}
