/*
 * Serializable order summary for list screens, together with the status-code constants shared by
 * the other order models. Its static helpers translate an order status code into a drawable, a
 * string resource (one phone set and one pad set) or a color, and each instance method just passes
 * its own OrderStatus to the static form.
 */
package com.ctrip.pms.common.api.model;

import com.ctrip.pms.common.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class OrderInfo implements Serializable {

    /**
     * Order status codes compared by exact, case-sensitive equals in every mapper below.
     */
    public static final String kOrderStatusNEW = "NEW";
    public static final String kOrderStatusINI = "INI";
    public static final String kOrderStatusNOS = "NOS";
    public static final String kOrderStatusCKO = "CKO";
    public static final String kOrderStatusCKN = "CKN";
    public static final String kOrderStatusCXL = "CXL";
    public static final String kOrderStatusRJC = "RJC";
    public static final String kOrderStatusDCL = "DCL";
    public static final String kOrderStatusPCI = "PCI";
    public static final String kOrderStatusRCV = "RCV";


    public String OrderId;
    public String OrderNumber;
    public String CustomerName;
    public Date CheckInDate;
    public Date CheckOutDate;
    public float Price;
    public String OrderSource;
    public String SubOrderSource;
    public String ChannelId;
    public String ChannelName;
    public int OrderDetailQty;
    public ArrayList<String> RoomTypeNames;

    public boolean IsCtripQunarWhiteHotel;

    public String OrderStatus;

    public Date CreateTime;

    public ArrayList<OrderDetail.OrderClientInfoClass> OrderClients;

    public String ContactPhone;

    public String ContactPhoneLocus;

    public String ExtraOrderNumber;

    public ArrayList<OrderDetail> OrderDetails;

    public ArrayList<DictionaryInfo> OrderTags;

    public int getOrderStatusImage() {
        return getOrderStatusImage(OrderStatus);
    }

    /**
     * Constant-first equals makes a null status safe; any unmatched status, null included, returns
     * 0, which is not a valid drawable id. PCI shares the green icon with CKN, and CXL, DCL and
     * RJC share gray.
     */
    public static int getOrderStatusImage(String OrderStatus) {
        int id = 0;

        if (kOrderStatusINI.equals(OrderStatus)) {
            id = R.drawable.order_yellow;
        } else if (kOrderStatusNOS.equals(OrderStatus)) {
            id = R.drawable.order_red;
        } else if (kOrderStatusCKN.equals(OrderStatus) || kOrderStatusPCI.equals(OrderStatus)) { // 增加联房成功也是绿色
            id = R.drawable.order_green;
        } else if (kOrderStatusCKO.equals(OrderStatus)) {
            id = R.drawable.order_blue;
        } else if (kOrderStatusRCV.equals(OrderStatus)) {
            id = R.drawable.order_status_rcv;
        } else if (kOrderStatusNEW.equals(OrderStatus)) {
            id = R.drawable.order_status_new;
        } else if (kOrderStatusCXL.equals(OrderStatus) || kOrderStatusDCL.equals(OrderStatus) || kOrderStatusRJC.equals(OrderStatus)) {
            id = R.drawable.order_gray;
        }

        return id;
    }

    /**
     * Pad labels separate INI (booked, room assigned) from RCV (booked, not assigned) and fold DCL
     * into the same cancel label as CXL. Anything unmatched falls back to the unknown label, so
     * the result is always a usable resource.
     */
    public static int getOrderStatusTextResourceForPad(String orderStatus) {
        int id = 0;
        if (kOrderStatusINI.equals(orderStatus)) {
            id = R.string.status_booked_assign;
        } else if (kOrderStatusRCV.equals(orderStatus)) {
            id = R.string.status_booked_not_assign;
        } else if (kOrderStatusNOS.equals(orderStatus)) {
            id = R.string.status_not_arrived;
        } else if (kOrderStatusCKN.equals(orderStatus) || kOrderStatusPCI.equals(orderStatus)) { // 增加联房成功
            id = R.string.status_checkin;
        } else if (kOrderStatusCKO.equals(orderStatus)) {
            id = R.string.status_left;
        } else if (kOrderStatusCXL.equals(orderStatus) || kOrderStatusDCL.equals(orderStatus)) {
            id = R.string.status_cancel;
        } else if (kOrderStatusNEW.equals(orderStatus)) {
            id = R.string.status_new;
        } else if (kOrderStatusRJC.equals(orderStatus)) {
            id = R.string.status_rejected;
        } else {
            id = R.string.unknown;
        }
        return id;
    }

    public int getOrderStatusTextResourceForPad() {
        return getOrderStatusTextResourceForPad(this.OrderStatus);
    }

    /**
     * Phone labels merge INI and RCV into one booked label, show NEW as not confirmed and give DCL
     * its own guest-cancel label. Unmatched or null status yields the unknown label.
     */
    public static int getOrderStatusTextResource(String OrderStatus) {
        int id = 0;
        if (kOrderStatusINI.equals(OrderStatus) || kOrderStatusRCV.equals(OrderStatus)) {
            id = R.string.status_booked;
        } else if (kOrderStatusNOS.equals(OrderStatus)) {
            id = R.string.status_not_arrived;
        } else if (kOrderStatusCKN.equals(OrderStatus) || kOrderStatusPCI.equals(OrderStatus)) { // 增加联房成功
            id = R.string.status_checkin;
        } else if (kOrderStatusCKO.equals(OrderStatus)) {
            id = R.string.status_left;
        } else if (kOrderStatusNEW.equals(OrderStatus)) {
            id = R.string.status_not_confirmed;
        } else if (kOrderStatusCXL.equals(OrderStatus)) {
            id = R.string.status_cancel;
        } else if (kOrderStatusDCL.equals(OrderStatus)) {
            id = R.string.status_guest_cancel;
        } else if (kOrderStatusRJC.equals(OrderStatus)) {
            id = R.string.status_rejected;
        } else {
            id = R.string.unknown;
        }

        return id;
    }

    public int getOrderStatusTextResource() {
        return getOrderStatusTextResource(this.OrderStatus);
    }

    // 酒店标签：担、预 ==》 担保 预付
    public String getOrderTagsTextResource(String OrderTags) {
        if ("担".equals(OrderTags)) {
            return "担保";
        } else if ("预".equals(OrderTags)) {
            return "预付";
        }

        // Any other tag, including null, yields null, so callers must handle a missing label.
        return null;
    }

    /**
     * Returns fully opaque ARGB ints and defaults to opaque black for unmatched or null status.
     * NOS and the three cancelled states share one color, and RCV takes the INI color. Example:
     * "CKO" returns 0xFF34BFF3.
     */
    public static int getOrderStatusColor(String OrderStatus) {
        int color = 0xFF000000;
        if (kOrderStatusINI.equals(OrderStatus) || kOrderStatusRCV.equals(OrderStatus)) {
            color = 0xFFF4B327;
        } else if (kOrderStatusNOS.equals(OrderStatus)) {
            color = 0xFFEE6767;
        } else if (kOrderStatusCKN.equals(OrderStatus) || kOrderStatusPCI.equals(OrderStatus)) { // 增加联房成功也是绿色
            color = 0xFF56CD86;
        } else if (kOrderStatusCKO.equals(OrderStatus)) {
            color = 0xFF34BFF3;
        } else if (kOrderStatusNEW.equals(OrderStatus)) {
            color = 0xFFB658DE;
        } else if (kOrderStatusCXL.equals(OrderStatus) || kOrderStatusDCL.equals(OrderStatus) || kOrderStatusRJC.equals(OrderStatus)) {
            color = 0xFFEE6767;
        }

        return color;
    }

    public int getOrderStatusColor() {
        return getOrderStatusColor(OrderStatus);
    }

}
