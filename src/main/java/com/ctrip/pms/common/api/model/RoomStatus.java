/*
 * Carries a room's occupancy and order details for one date, including the guest, stay dates,
 * amounts, guarantee and lock state. hasLock and isClockRoom derive flags from LockStatus and from
 * the ExtraInfos bit field.
 */
package com.ctrip.pms.common.api.model;

import android.content.Context;

import com.ctrip.pms.common.preference.PmsBaseInfo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class RoomStatus implements Serializable {

    public String OrderId;

    public long OrderDetailId;

    public String RoomId;

    public String CustomerName;

    public Date date;// 日期

    public RoomTypeInfo RoomType;

    public String StayIn;// 所住日期

    public String StayOut;// 离店日期

    public boolean NeedCarPick;// 需要接车

    public boolean NeedCarSend;// 需要送车

    public String CustomerMobile;// 手机号

    public float Price;// 房费

    public double Amount;// 账户金额

    public double PaymentAmount;// 支付金額

    /**
     * The guarantee type appears both as a string and as a key/value map, and nothing in this
     * class keeps the two in step.
     */
    public String GuaranteeTypeStr;
    public HashMap<String, String> GuaranteeType;

    public String Status;// 状态

    public String OrderSource;// 订单来源

    public String FromDate;
    public String ToDate;

    public String RoomNumber;
    public int LockStatus;
    public boolean IsCredit;
    public int ExtraInfos;

    public boolean RoomChange;

    /**
     * The context argument is not used; the result depends only on PmsBaseInfo.isOpenLockFn and on
     * LockStatus being above 0.
     */
    public boolean hasLock(Context context) {
        return PmsBaseInfo.isOpenLockFn && this.LockStatus > 0;
    }


    /**
     * For example, ExtraInfos 3 gives 3 & 2 = 2, so the result is true, and ExtraInfos 5 gives 0,
     * so the result is false.
     */
    public boolean isClockRoom() {

        // ExtraInfos 为按位组合的标记，取值 2 的位表示钟点房
        return (ExtraInfos & 2) > 0 ? true : false;
    }

}
