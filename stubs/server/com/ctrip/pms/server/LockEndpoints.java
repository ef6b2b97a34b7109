/*
 * Stand-in part of the PMS back-end replacement: smart door locks (states, admin and dynamic passwords, guest
 * passwords sent by SMS into the outbox, and the password log).
 */
package com.ctrip.pms.server;

import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.request.BaseRequest;
import com.ctrip.pms.common.api.request.ClearRoomLockPasswordRequest;
import com.ctrip.pms.common.api.request.GetRoomLockLogsRequest;
import com.ctrip.pms.common.api.request.GetRoomLockPwdOperRequest;
import com.ctrip.pms.common.api.request.GetRoomLockPwdRequest;
import com.ctrip.pms.common.api.request.IssueRoomLockPasswordRequest;
import com.ctrip.pms.common.api.request.SetRoomLockPwdRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetHotelRoomLockStateResponse;
import com.ctrip.pms.common.api.response.GetRoomLockLogsResponse;
import com.ctrip.pms.common.api.response.GetRoomLockPwdOperResponse;
import com.ctrip.pms.common.api.response.GetRoomLockPwdResponse;
import com.ctrip.pms.server.PmsServer.Call;
import com.ctrip.pms.server.PmsServer.Handler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static com.ctrip.pms.server.AccountEndpoints.number;
import static com.ctrip.pms.server.ContactEndpoints.day;
import static com.ctrip.pms.server.PmsServer.fail;

public class LockEndpoints {

    public static void register(PmsServer server) {
        server.route("GetHotelRoomLockState", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                String hotelId = c.hotelId(c.read(BaseRequest.class).HotelId);
                GetHotelRoomLockStateResponse res = new GetHotelRoomLockStateResponse();
                res.RoomLockStateList = new ArrayList<GetHotelRoomLockStateResponse.RoomLockState>();
                for (Store.Room room : c.store.Rooms) {
                    if (!room.HotelId.equals(hotelId)) {
                        continue;
                    }
                    GetHotelRoomLockStateResponse.RoomLockState state = new GetHotelRoomLockStateResponse.RoomLockState();
                    Store.RoomLock lock = c.store.lock(room.RoomId);
                    Store.LockLog valid = validLog(c.store, room.RoomId);
                    state.RoomID = room.RoomId;
                    state.RoomNumber = room.Name;
                    state.RoomTypeID = room.RoomTypeId;
                    state.RoomTypeName = c.store.roomType(room.RoomTypeId).RoomTypeName;
                    state.LockStatus = lock == null ? 0 : room.LockStatus;
                    state.LockSupplier = lock == null ? "" : lock.LockSupplier;
                    state.LockStatusMsg = lock == null ? "" : lock.LockStatusMsg;
                    state.MobilePhone = valid == null ? "" : valid.MobilePhone;
                    state.SmsSendTime = valid == null ? null : valid.DataChangeCreateTime;
                    res.RoomLockStateList.add(state);
                }
                return res;
            }
        });
        server.route("GetRoomLockPwd", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetRoomLockPwdRequest req = c.read(GetRoomLockPwdRequest.class);
                GetRoomLockPwdResponse res = new GetRoomLockPwdResponse();
                Store.RoomLock lock = lock(c, req.HotelId, req.RoomID);
                if (lock == null) {
                    return fail(res, "NoLock", "该房间未安装门锁");
                }
                if ("DY".equals(req.PwdType)) {
                    res.DynamicPwd = lock.DynamicPwd;
                } else {
                    res.AdminPwd = lock.AdminPwd;
                }
                return res;
            }
        });
        server.route("SetRoomLockPwd", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                SetRoomLockPwdRequest req = c.read(SetRoomLockPwdRequest.class);
                GetRoomLockPwdResponse res = new GetRoomLockPwdResponse();
                Store.RoomLock lock = lock(c, req.HotelId, req.RoomID);
                if (lock == null) {
                    return fail(res, "NoLock", "该房间未安装门锁");
                }
                if (req.PwdString == null || !req.PwdString.matches("\\d{6,}")) {
                    return fail(res, "PasswordError", "密码须为6位以上数字");
                }
                if ("DY".equals(req.PwdType)) {
                    lock.DynamicPwd = req.PwdString;
                    res.DynamicPwd = lock.DynamicPwd;
                } else {
                    lock.AdminPwd = req.PwdString;
                    res.AdminPwd = lock.AdminPwd;
                }
                return res;
            }
        });
        server.route("GetRoomLockLogs", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetRoomLockLogsRequest req = c.read(GetRoomLockLogsRequest.class);
                String hotelId = c.hotelId(req.HotelId);
                long cursor = number(req.RoomLockLogID);
                int size = number(req.PageSize) > 0 ? (int) number(req.PageSize) : 5;
                GetRoomLockLogsResponse res = new GetRoomLockLogsResponse();
                res.RoomLockLogList = new ArrayList<GetRoomLockLogsResponse.RoomLockLog>();
                for (int i = c.store.lockLogs.size() - 1; i >= 0 && res.RoomLockLogList.size() < size; i--) {
                    Store.LockLog log = c.store.lockLogs.get(i);
                    if (log.HotelId.equals(hotelId) && log.RoomId.equals(req.RoomID)
                            && (cursor == 0 || number(log.RoomLockLogID) < cursor)) {
                        res.RoomLockLogList.add(log);
                    }
                }
                return res;
            }
        });
        server.route("GetRoomLockPwdOper", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetRoomLockPwdOperRequest req = c.read(GetRoomLockPwdOperRequest.class);
                GetRoomLockPwdOperResponse res = new GetRoomLockPwdOperResponse();
                Store.RoomLock lock = lock(c, req.HotelId, req.RoomID);
                if (lock == null) {
                    return fail(res, "NoLock", "该房间未安装门锁");
                }
                res.RoomID = req.RoomID;
                res.LockStatus = String.valueOf(c.store.room(req.RoomID).LockStatus);
                res.LockStatusMsg = lock.LockStatusMsg;
                Object[] stay = inHouse(c, c.hotelId(req.HotelId), req.RoomID);
                res.HasCheckIn = stay != null;
                if (stay != null) {
                    PmsOrderInfo o = (PmsOrderInfo) stay[0];
                    OrderDetail d = (OrderDetail) stay[1];
                    res.PmsOrderId = o.PmsOrderId;
                    res.OrderDetailID = String.valueOf(d.OrderDetailId);
                    res.ChannelId = o.Channel.ChannelId;
                    res.ExtraOrderNO = o.ExtraOrderNo;
                    res.MobilePhone = ContactEndpoints.mobile(o.Contact);
                    res.ValidTimeFrom = d.StayInDate;
                    res.ValidTimeTo = noon(d.StayOutDate);
                } else {
                    res.ValidTimeFrom = new Date();
                    res.ValidTimeTo = noon(day(new Date(), 1));
                }
                Store.LockLog valid = validLog(c.store, req.RoomID);
                res.HasValidPwd = valid != null;
                if (valid != null) {
                    res.MobilePhone = valid.MobilePhone;
                    res.ValidTimeFrom = valid.ValidTimeFrom;
                    res.ValidTimeTo = valid.ValidTimeTo;
                    res.SmsSendTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(valid.DataChangeCreateTime);
                }
                return res;
            }
        });
        server.route("IssueRoomLockPassword", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                IssueRoomLockPasswordRequest req = c.read(IssueRoomLockPasswordRequest.class);
                String hotelId = c.hotelId(req.HotelId);
                if (lock(c, hotelId, req.RoomID) == null) {
                    return fail(new BaseResponse(), "NoLock", "该房间未安装门锁");
                }
                if (req.MobilePhone == null || !req.MobilePhone.matches("1\\d{10}")) {
                    return fail(new BaseResponse(), "MobileError", "手机号格式不正确");
                }
                if (req.ValidTimeFrom == null || req.ValidTimeTo == null || !req.ValidTimeTo.after(req.ValidTimeFrom)) {
                    return fail(new BaseResponse(), "TimeError", "密码有效期不正确");
                }
                invalidate(c.store, req.RoomID);
                Store.LockLog log = new Store.LockLog();
                log.RoomLockLogID = c.store.nextId();
                log.HotelId = hotelId;
                log.RoomId = req.RoomID;
                Object[] stay = inHouse(c, hotelId, req.RoomID);
                if (stay != null) {
                    log.PmsOrderId = Integer.parseInt(((PmsOrderInfo) stay[0]).PmsOrderId);
                    log.OrderNo = ((PmsOrderInfo) stay[0]).OrderNumber;
                }
                log.LockPassword = c.store.randomDigits(6);
                log.LockPasswordType = "NN";
                log.ValidTimeFrom = req.ValidTimeFrom;
                log.ValidTimeTo = req.ValidTimeTo;
                log.DataChangeCreateTime = new Date();
                log.RequestStatus = "S";
                log.IsValid = "T";
                log.PmsUserId = c.session.UserId;
                log.RealName = c.store.user(c.session.UserId).RealName;
                log.MobilePhone = req.MobilePhone;
                log.LockSupplier = c.store.lock(req.RoomID).LockSupplier;
                c.store.lockLogs.add(log);
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                c.store.sendSms(req.MobilePhone, "您入住的" + c.store.hotel(hotelId).HotelName + c.store.room(req.RoomID).Name
                        + "房门锁密码为" + log.LockPassword + "，有效期" + fmt.format(log.ValidTimeFrom) + "至" + fmt.format(log.ValidTimeTo) + "。");
                return new BaseResponse();
            }
        });
        server.route("ClearRoomLockPassword", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                ClearRoomLockPasswordRequest req = c.read(ClearRoomLockPasswordRequest.class);
                if (lock(c, req.HotelId, req.RoomID) == null) {
                    return fail(new BaseResponse(), "NoLock", "该房间未安装门锁");
                }
                if (!invalidate(c.store, req.RoomID)) {
                    return fail(new BaseResponse(), "NoPassword", "该房间没有有效密码");
                }
                return new BaseResponse();
            }
        });
    }

    /** The lock of a room of the hotel, or null when the room has none. */
    private static Store.RoomLock lock(Call c, String hotelId, String roomId) {
        Store.Room room = roomId == null ? null : c.store.room(roomId);
        if (room == null || !room.HotelId.equals(c.hotelId(hotelId)) || room.LockStatus <= 0) {
            return null;
        }
        return c.store.lock(roomId);
    }

    /** The room's guest password that is still good now. */
    private static Store.LockLog validLog(Store store, String roomId) {
        Date now = new Date();
        for (int i = store.lockLogs.size() - 1; i >= 0; i--) {
            Store.LockLog log = store.lockLogs.get(i);
            if (log.RoomId.equals(roomId) && "NN".equals(log.LockPasswordType) && "T".equals(log.IsValid)
                    && log.ValidTimeTo.after(now)) {
                return log;
            }
        }
        return null;
    }

    /** Voids the room's valid guest passwords; false when there were none. */
    private static boolean invalidate(Store store, String roomId) {
        boolean any = false;
        for (Store.LockLog log : store.lockLogs) {
            if (log.RoomId.equals(roomId) && "NN".equals(log.LockPasswordType) && "T".equals(log.IsValid)) {
                log.LockPasswordType = "CL";
                log.IsValid = "F";
                any = true;
            }
        }
        return any;
    }

    /** {order, detail} of the guest in the room today (checked in), or null. */
    private static Object[] inHouse(Call c, String hotelId, String roomId) {
        Date now = new Date();
        for (PmsOrderInfo o : c.store.orders(hotelId, null)) {
            for (OrderDetail d : o.OrderDetails) {
                if (d.Room != null && roomId.equals(d.Room.RoomId) && "CKN".equals(d.OrderDetailStatus)
                        && !now.before(day(d.StayInDate, 0)) && now.before(noon(d.StayOutDate))) {
                    return new Object[]{o, d};
                }
            }
        }
        return null;
    }

    private static Date noon(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(day(date, 0));
        cal.set(Calendar.HOUR_OF_DAY, 12);
        return cal.getTime();
    }
}
