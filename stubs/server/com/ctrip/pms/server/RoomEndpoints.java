/*
 * Stand-in part of the PMS back-end replacement: room status (reservation grid, day view, daily figures), closing and
 * reopening rooms, dirty status, unassigned and cancelled bookings.
 */
package com.ctrip.pms.server;

import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.OrderPayment;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.RoomReservationStatusInfo;
import com.ctrip.pms.common.api.model.RoomStatus;
import com.ctrip.pms.common.api.model.RoomTypeInfo;
import com.ctrip.pms.common.api.request.EnableOrDisableDirtyStatusRequest;
import com.ctrip.pms.common.api.request.GetDailyStatRequest;
import com.ctrip.pms.common.api.request.GetRoomReservationStatusRequest;
import com.ctrip.pms.common.api.request.GetRoomStatusRequest;
import com.ctrip.pms.common.api.request.SetRoomStatusRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetDailyStatResponse;
import com.ctrip.pms.common.api.response.GetRoomReservationStatusResponse;
import com.ctrip.pms.common.api.response.GetRoomStatusResponse;
import com.ctrip.pms.server.PmsServer.Call;
import com.ctrip.pms.server.PmsServer.Handler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import static com.ctrip.pms.server.PmsServer.fail;

public class RoomEndpoints {

    public static void register(final PmsServer server) {
        server.route("GetRoomReservationStatus", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetRoomReservationStatusRequest req = c.read(GetRoomReservationStatusRequest.class);
                String hotelId = c.hotelId(req.HotelId);
                Date from = Store.midnight(req.RangeDate.FromDate);
                Date to = Store.midnight(req.RangeDate.ToDate);
                GetRoomReservationStatusResponse res = new GetRoomReservationStatusResponse();
                res.DateRange = new ArrayList<GetRoomReservationStatusResponse.DateRangeClass>();
                for (Date d = from; !d.after(to); d = Store.addDays(d, 1)) {
                    GetRoomReservationStatusResponse.DateRangeClass day = res.new DateRangeClass();
                    day.Date = d;
                    day.AvailabeQuantity = c.store.remaining(hotelId, d);
                    day.UnassignedQuantity = count(c.store, hotelId, "RCV", d);
                    day.CanceledQuantity = count(c.store, hotelId, "CXL", d);
                    day.Holiday = "";
                    res.DateRange.add(day);
                }
                res.RoomReservationStatusInfoList = new ArrayList<RoomReservationStatusInfo>();
                for (Store.Room r : c.store.rooms(hotelId)) {
                    res.RoomReservationStatusInfoList.add(grid(c.store, r, from, to, res.DateRange.get(0)));
                }
                return res;
            }
        });
        server.route("SetRoomStatus", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                SetRoomStatusRequest req = c.read(SetRoomStatusRequest.class);
                return setStatus(c, c.hotelId(req.HotelId), req.RoomId, Dates.parse(req.SetDate), req.RoomStatus);
            }
        });
        server.route("EnableOrDisableDirtyStatus", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                EnableOrDisableDirtyStatusRequest req = c.read(EnableOrDisableDirtyStatusRequest.class);
                Store.Room r = req.RoomId == null ? null : c.store.room(req.RoomId);
                if (r == null || !r.HotelId.equals(c.hotelId(req.HotelId))) {
                    return fail(new BaseResponse(), "RoomNotFound", "房间不存在");
                }
                r.DirtyStatus = "T".equals(r.DirtyStatus) ? "F" : "T";
                return new BaseResponse();
            }
        });
        server.route("GetRoomStatus", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetRoomStatusRequest req = c.read(GetRoomStatusRequest.class);
                Date day = Store.midnight(Dates.parse(req.SelectedDate));
                GetRoomStatusResponse res = new GetRoomStatusResponse();
                res.RoomStatusList = new ArrayList<RoomStatus>();
                for (Store.Room r : c.store.rooms(c.hotelId(req.HotelId))) {
                    res.RoomStatusList.add(dayStatus(c.store, r, day));
                }
                return res;
            }
        });
        server.route("GetDailyStat", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetDailyStatRequest req = c.read(GetDailyStatRequest.class);
                GetDailyStatResponse res = new GetDailyStatResponse();
                res.HotelDailyStat = new ArrayList<GetDailyStatResponse.DailyStat>();
                Date to = Store.midnight(Dates.parse(req.EndDate));
                for (Date d = Store.midnight(Dates.parse(req.StartDate)); !d.after(to); d = Store.addDays(d, 1)) {
                    GetDailyStatResponse.DailyStat s = res.new DailyStat();
                    s.Date = d;
                    s.RemainingQuantity = c.store.remaining(c.hotelId(req.HotelId), d);
                    res.HotelDailyStat.add(s);
                }
                return res;
            }
        });
    }

    private static BaseResponse setStatus(Call c, String hotelId, String roomId, Date day, String status) {
        Store.Room r = roomId == null ? null : c.store.room(roomId);
        if (r == null || !r.HotelId.equals(hotelId) || day == null) {
            return fail(new BaseResponse(), "RoomNotFound", "房间不存在");
        }
        String key = r.RoomId + " " + Store.day(day);
        if ("BLK".equals(status)) {
            if (c.store.occupant(r.RoomId, day, null) != null) {
                return fail(new BaseResponse(), "RoomOccupied", "房间已被占用，不能关房");
            }
            c.store.closures.add(key);
        } else if ("AVL".equals(status)) {
            c.store.closures.remove(key);
        } else {
            return fail(new BaseResponse(), "BadStatus", "未知房态");
        }
        return new BaseResponse();
    }

    private static int count(Store store, String hotelId, String status, Date night) {
        int n = 0;
        for (PmsOrderInfo o : store.orders(hotelId, null)) {
            for (OrderDetail d : o.OrderDetails) {
                if (status.equals(d.OrderDetailStatus) && Store.covers(d, night)) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The room status code of a detail: booked, in house, left, no-show. */
    private static String roomStatus(OrderDetail d) {
        return "CKN".equals(d.OrderDetailStatus) ? "STI" : "CKO".equals(d.OrderDetailStatus) ? "LFT"
                : "NOS".equals(d.OrderDetailStatus) ? "NOS" : "BOK";
    }

    private static boolean shown(OrderDetail d) {
        return d.Room != null && d.Room.RoomId != null && "INI,CKN,CKO,NOS".contains(d.OrderDetailStatus);
    }

    private static RoomReservationStatusInfo grid(Store store, Store.Room r, Date from, Date to,
                                                  GetRoomReservationStatusResponse.DateRangeClass first) {
        RoomReservationStatusInfo info = new RoomReservationStatusInfo();
        info.RoomID = r.RoomId;
        info.RoomNumber = r.Name;
        info.RoomTypeID = r.RoomTypeId;
        info.RoomTypeName = store.roomType(r.RoomTypeId).RoomTypeName;
        info.LockStatus = r.LockStatus;
        info.DirtyStatus = r.DirtyStatus;
        info.ExtraInfos = 0;
        info.DateInfo = info.new DateInfoClass();
        info.DateInfo.Date = first.Date;
        info.DateInfo.Holiday = first.Holiday;
        info.DateInfo.AvailabeQuantity = String.valueOf(first.AvailabeQuantity);
        info.DateInfo.UnassignedQuantity = String.valueOf(first.UnassignedQuantity);
        info.DateInfo.CanceledQuantity = String.valueOf(first.CanceledQuantity);
        info.DailyPrice = new ArrayList<RoomReservationStatusInfo.DailyPriceClass>();
        info.RoomReservationStatusDailyInfoList = new ArrayList<RoomReservationStatusInfo.RoomReservationStatusDailyInfo>();
        Store.RatePlan plan = store.defaultPlan(r.RoomTypeId);
        Date end = Store.addDays(to, 1);
        for (Date d = from; d.before(end); d = Store.addDays(d, 1)) {
            RoomReservationStatusInfo.DailyPriceClass p = info.new DailyPriceClass();
            p.Price = Store.price(plan, d);
            info.DailyPrice.add(p);
            if (store.closed(r.RoomId, d)) {
                RoomReservationStatusInfo.RoomReservationStatusDailyInfo blk = info.new RoomReservationStatusDailyInfo();
                blk.RoomStatus = "BLK";
                blk.DateInfo = range(d, d);
                info.RoomReservationStatusDailyInfoList.add(blk);
            }
        }
        for (PmsOrderInfo o : store.orders(r.HotelId, null)) {
            for (OrderDetail d : o.OrderDetails) {
                Date in = Store.midnight(d.StayInDate);
                Date last = Store.addDays(Store.midnight(d.StayOutDate), -1);
                if (!shown(d) || !d.Room.RoomId.equals(r.RoomId) || last.before(from) || in.after(to) || last.before(in)) {
                    continue;
                }
                RoomReservationStatusInfo.RoomReservationStatusDailyInfo cell = info.new RoomReservationStatusDailyInfo();
                cell.PmsOrderID = Long.parseLong(o.PmsOrderId);
                cell.PmsOrderNO = o.OrderNumber;
                cell.OrderSource = o.OrderSource;
                cell.OrderDetailId = String.valueOf(d.OrderDetailId);
                cell.Amount = d.RoomFee;
                cell.GuaranteeType = o.GuaranteeType == null ? "" : o.GuaranteeType.Key;
                cell.NeedCarPick = o.NeedCarPick;
                cell.NeedCarSend = o.NeedCarSend;
                cell.RoomStatus = roomStatus(d);
                cell.ChannelID = o.Channel.ChannelId;
                cell.ChannelName = o.Channel.ChannelName;
                cell.DateInfo = range(in.before(from) ? from : in, last.after(to) ? to : last);
                cell.CustomerMobile = o.Contact.MobilePhone;
                cell.CustomerName = o.Contact.Name;
                cell.ArrivalTime = String.format("%02d:%02d", o.LastArrivalTime / 100, o.LastArrivalTime % 100);
                cell.ArrivalDate = d.StayInDate;
                cell.StayIn = d.StayInDate;
                cell.StayOut = d.StayOutDate;
                cell.DepartureDate = d.StayOutDate;
                cell.RoomNights = (int) ((Store.midnight(d.StayOutDate).getTime() - in.getTime() + 3600000L) / 86400000L);
                cell.ExtraOrderNO = o.ExtraOrderNo;
                cell.RoomTypeName = d.RoomType.RoomTypeName;
                cell.PaymentAmount = paid(o);
                cell.IsCredit = o.IsCredit;
                info.RoomReservationStatusDailyInfoList.add(cell);
            }
        }
        return info;
    }

    private static GetRoomReservationStatusRequest.RangeDateClass range(Date from, Date to) {
        GetRoomReservationStatusRequest.RangeDateClass r = new GetRoomReservationStatusRequest().new RangeDateClass();
        r.FromDate = from;
        r.ToDate = to;
        return r;
    }

    private static float paid(PmsOrderInfo o) {
        float sum = 0;
        for (OrderPayment p : o.OrderPayments) {
            if (p.Amount != null && p.Amount.length() > 0 && !"F".equals(p.ActiveStatus)) {
                sum += "RTN".equals(p.AmountType) || "RRR".equals(p.AmountType) ? -Float.parseFloat(p.Amount) : Float.parseFloat(p.Amount);
            }
        }
        return sum;
    }

    /** The day view of one room: the stay on that night (a left stay included), else closed or free. */
    private static RoomStatus dayStatus(Store store, Store.Room r, Date day) {
        RoomStatus s = new RoomStatus();
        Store.RoomType type = store.roomType(r.RoomTypeId);
        s.RoomId = r.RoomId;
        s.RoomNumber = r.Name;
        s.RoomType = new RoomTypeInfo(type.RoomTypeId, type.RoomTypeName);
        s.LockStatus = r.LockStatus;
        s.date = day;
        s.GuaranteeType = new HashMap<String, String>();
        s.Price = Store.price(store.defaultPlan(r.RoomTypeId), day);
        s.Status = store.closed(r.RoomId, day) ? "BLK" : "AVL";
        for (PmsOrderInfo o : store.orders(r.HotelId, null)) {
            for (OrderDetail d : o.OrderDetails) {
                if (shown(d) && d.Room.RoomId.equals(r.RoomId) && Store.covers(d, day)) {
                    s.OrderId = o.PmsOrderId;
                    s.OrderDetailId = d.OrderDetailId;
                    s.CustomerName = o.Contact.Name;
                    s.CustomerMobile = o.Contact.MobilePhone;
                    // the day view's room dialog reads these as "yyyy/MM/dd " (RoomStatusUtils.showRoomProcessDialog)
                    s.StayIn = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(Store.midnight(d.StayInDate));
                    s.StayOut = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(Store.midnight(d.StayOutDate));
                    s.FromDate = s.StayIn;
                    s.ToDate = s.StayOut;
                    s.NeedCarPick = o.NeedCarPick;
                    s.NeedCarSend = o.NeedCarSend;
                    s.Amount = o.TotalAmount;
                    s.PaymentAmount = paid(o);
                    s.GuaranteeTypeStr = o.GuaranteeType == null ? "" : o.GuaranteeType.Value;
                    s.OrderSource = o.OrderSource;
                    s.IsCredit = o.IsCredit;
                    s.Status = roomStatus(d);
                    String[] nightly = d.RateAmountDetail == null ? new String[0] : d.RateAmountDetail.split(",");
                    int i = (int) ((Store.midnight(day).getTime() - Store.midnight(d.StayInDate).getTime() + 3600000L) / 86400000L);
                    if (i < nightly.length && nightly[i].trim().length() > 0) {
                        s.Price = Float.parseFloat(nightly[i].trim());
                    }
                }
            }
        }
        return s;
    }
}
