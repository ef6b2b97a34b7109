/*
 * Works out an order's outstanding balance and checks guest form input. getJournal combines the
 * three sums as charges minus net payments, and each Check method shows a toast and returns false
 * on bad input.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding;

import android.content.Context;
import android.text.TextUtils;

import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.preference.Arguments;
import com.ctrip.pms.common.views.AdvanceToast;

public class OrderHandingHelper {
    public static float getAllRoomfee(PmsOrderInfo mOrderInfo)
    {
        float allRoomfee=0;
        // A null OrderDetails list throws NullPointerException here.
        for (int k = 0; k < mOrderInfo.OrderDetails.size(); k++)
        {
            OrderDetail od1 = mOrderInfo.OrderDetails.get(k);
            allRoomfee+=od1.RoomFee;
        }
        return allRoomfee;
    }

    public static float getAllSpending(PmsOrderInfo mOrderInfo)
    {
        float allSpending=0;
        for (int o = 0; o < mOrderInfo.OrderSpendings.size(); o++)
        {
            // Entries with a null Amount or an OrderSpendingId of "0" are skipped. Any other
            // Amount must parse as a number, or Float.valueOf throws NumberFormatException.
            if(mOrderInfo.OrderSpendings.get(o).Amount!=null && !"0".equals(mOrderInfo.OrderSpendings.get(o).OrderSpendingId)){
                allSpending += Float.valueOf(mOrderInfo.OrderSpendings.get(o).Amount);
            }
        }
        return allSpending;
    }

    public static float getAllPayment(PmsOrderInfo mOrderInfo)
    {
        float allPayment=0;
        for (int a = 0; a < mOrderInfo.OrderPayments.size(); a++)
        {
            float flag = Float.valueOf(mOrderInfo.OrderPayments.get(a).Amount);
            // Refund amounts are subtracted, so payments of 200 plus a refund of 20 give 180.
            if (Arguments.Amount.isRefund(mOrderInfo.OrderPayments.get(a).AmountType))
            {
                allPayment -= flag;
            }
            else
            {
                allPayment += flag;
            }
        }
        return allPayment;
    }



    public static float getJournal(PmsOrderInfo mOrderInfo)
    {
        float allRoomfee = getAllRoomfee(mOrderInfo);
        float allSpending = getAllSpending(mOrderInfo);
        float allPayment = getAllPayment(mOrderInfo);
        // For example, room fees 300 plus spendings 50 minus net payments 180 give 170 still owed;
        // a negative result means more was paid than charged.
        return ( allSpending + allRoomfee) - allPayment;
    }





    public static class Check{

        public static boolean checkName(Context mContext, String address) {
            boolean flag = true;

            if(TextUtils.isEmpty(address)){
                flag = false;
                AdvanceToast.show(mContext, "入住人姓名不能为空!");
            }
            return flag;
        }

        public static boolean checkIdentity(Context mContext, String address) {
            boolean flag = true;

            // A null or empty number passes. Any other value passes only at exactly 18 characters,
            // and its characters are not checked.
            if(!TextUtils.isEmpty(address) && address.length() != 18){
                flag = false;
                AdvanceToast.show(mContext, "身份证号码位数不正确!");
            }
            return flag;
        }
    }





}
