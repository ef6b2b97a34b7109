/*
 * Stand-in part of the PMS back-end replacement: order lists, order handling (the status machine), channel orders,
 * dictionaries, free rooms, rate plans and prices, operation log.
 */
package com.ctrip.pms.server;

import com.ctrip.pms.common.api.model.DictionaryInfo;
import com.ctrip.pms.common.api.model.OperationLog;
import com.ctrip.pms.common.api.model.OrderChannelInfo;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.OrderInfo;
import com.ctrip.pms.common.api.model.OrderPayment;
import com.ctrip.pms.common.api.model.OrderSpending;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.RatePlanInfo;
import com.ctrip.pms.common.api.model.RoomInfo;
import com.ctrip.pms.common.api.model.RoomTypeInfo;
import com.ctrip.pms.common.api.request.BaseRequest;
import com.ctrip.pms.common.api.request.ConfirmOrderRequest;
import com.ctrip.pms.common.api.request.GetAvailableRoomsRequest;
import com.ctrip.pms.common.api.request.GetExtraOrderRequest;
import com.ctrip.pms.common.api.request.GetLogRequest;
import com.ctrip.pms.common.api.request.GetOrdersRequest;
import com.ctrip.pms.common.api.request.GetPmsOrderRequest;
import com.ctrip.pms.common.api.request.GetRatePlanDailyPriceRequest;
import com.ctrip.pms.common.api.request.GetRatePlanRequest;
import com.ctrip.pms.common.api.request.GetRefusedReasonRequest;
import com.ctrip.pms.common.api.request.GetRoomTypeDailyPriceRequest;
import com.ctrip.pms.common.api.request.ModifyPmsOrderRequest;
import com.ctrip.pms.common.api.request.SaveOrderClientRequest;
import com.ctrip.pms.common.api.request.SetRatePlanRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.ConfirmThirdPartOrderResponse;
import com.ctrip.pms.common.api.response.GetAvailableRatePlansResponse;
import com.ctrip.pms.common.api.response.GetAvailableRoomsResponse;
import com.ctrip.pms.common.api.response.GetChannelsResponse;
import com.ctrip.pms.common.api.response.GetExtraOrderResponse;
import com.ctrip.pms.common.api.response.GetFoundationInfoResponse;
import com.ctrip.pms.common.api.response.GetOperationLogResponse;
import com.ctrip.pms.common.api.response.GetOrdersResponse;
import com.ctrip.pms.common.api.response.GetPmsOrderResponse;
import com.ctrip.pms.common.api.response.GetRatePlanDailyPriceResponse;
import com.ctrip.pms.common.api.response.GetRefusedReasonResponse;
import com.ctrip.pms.common.api.response.GetRoomTypeDailyPriceResponse;
import com.ctrip.pms.common.api.response.ModifyPmsOrderResponse;
import com.ctrip.pms.server.PmsServer.Call;
import com.ctrip.pms.server.PmsServer.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.ctrip.pms.server.PmsServer.fail;

public class OrderEndpoints {

    /** For each action: the order statuses it may start from ("" = a new order) and the detail statuses it acts on. */
    private static final Map<String, String[][]> MACHINE = new HashMap<String, String[][]>();

    static {
        MACHINE.put("Book", new String[][]{{"", "RCV", "INI", "CKN", "PCI"}, {""}});
        MACHINE.put("Makeup", new String[][]{{""}, {""}});
        MACHINE.put("Assign", new String[][]{{"", "RCV", "INI", "CKN", "PCI"}, {"", "RCV", "INI"}});
        MACHINE.put("CheckIn", new String[][]{{"", "RCV", "INI", "CKN", "PCI"}, {"", "RCV", "INI"}});
        MACHINE.put("Leave", new String[][]{{"CKN", "PCI"}, {"CKN"}});
        MACHINE.put("CancelBook", new String[][]{{"RCV", "INI", "NOS"}, {"", "RCV", "INI", "NOS"}});
        MACHINE.put("Recover", new String[][]{{"CXL", "DCL"}, {"CXL", "DCL"}});
        MACHINE.put("CancelLeave", new String[][]{{"CKO", "PCI", "CKN"}, {"CKO"}});
        MACHINE.put("View", new String[][]{{"NEW", "RCV", "INI", "CKN", "PCI", "CKO", "NOS", "CXL", "DCL", "RJC"}, {}});
        MACHINE.put("M&V", MACHINE.get("View"));
    }

    public static void register(final PmsServer server) {
        server.route("GetOrders", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                return list(c, c.read(GetOrdersRequest.class));
            }
        });
        server.route("GetNewUnhanderOrders", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetOrdersRequest req = c.read(GetOrdersRequest.class);
                req.OrderStatuses = new ArrayList<String>(Arrays.asList("NEW"));
                return list(c, req);
            }
        });
        server.route("GetPmsOrder", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetPmsOrderRequest req = c.read(GetPmsOrderRequest.class);
                GetPmsOrderResponse res = new GetPmsOrderResponse();
                PmsOrderInfo o = order(c, req.HotelId, req.PmsOrderId);
                if (o == null) {
                    return fail(res, "OrderNotFound", "订单不存在");
                }
                res.PmsOrder = copy(c, o);
                return res;
            }
        });
        server.route("GetExtraOrder", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetExtraOrderRequest req = c.read(GetExtraOrderRequest.class);
                GetExtraOrderResponse res = new GetExtraOrderResponse();
                PmsOrderInfo o = order(c, req.HotelId, req.PmsOrderID);
                if (o == null || !o.isSourceApi()) {
                    return fail(res, "OrderNotFound", "订单不存在");
                }
                extraOrder(c, server, o, res);
                return res;
            }
        });
        server.route("ConfirmThirdPartOrder", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                ConfirmOrderRequest req = c.read(ConfirmOrderRequest.class);
                ConfirmThirdPartOrderResponse res = new ConfirmThirdPartOrderResponse();
                PmsOrderInfo o = order(c, req.HotelId, req.PmsOrderId);
                if (o == null) {
                    return fail(res, "OrderNotFound", "订单不存在");
                }
                if (!"NEW".equals(o.OrderStatus)) {
                    return fail(res, "OrderHandled", "订单已处理");
                }
                boolean accept = ConfirmOrderRequest.CONFIRM_ACTION_ACCEPT.equals(req.ConfirmAction);
                if (!accept && !ConfirmOrderRequest.CONFIRM_ACTION_REFUSE.equals(req.ConfirmAction)) {
                    return fail(res, "BadAction", "未知操作");
                }
                String from = o.OrderStatus;
                for (OrderDetail d : o.OrderDetails) {
                    d.OrderDetailStatus = !accept ? "RJC" : (hasRoom(d) ? "INI" : "RCV");
                }
                o.OrderStatus = accept ? orderStatus(o) : "RJC";
                Store.Confirmation conf = new Store.Confirmation();
                conf.Accepted = accept;
                conf.Person = req.ConfirmPerson;
                conf.Remark = req.ConfirmRemark;
                conf.UserId = c.session.UserId;
                conf.RefuseReason = accept ? null : (req.QunarRefuseReason != null ? req.QunarRefuseReason.Reason : req.SpecialRequest);
                c.store.confirmations.put(o.PmsOrderId, conf);
                Store.BonusScore score = new Store.BonusScore();
                score.BonusScoreID = c.store.nextId();
                score.HotelId = o.HotelId;
                score.Score = accept ? 1 : 0;
                score.TypeDisplay = accept ? "Order confirmed" : "Order refused";
                score.Time = new Date();
                c.store.BonusScores.add(score);
                res.ScoreChanged = String.valueOf(score.Score);
                c.store.log(o, c.session.UserId, req.ConfirmAction, req.ConfirmAction + ": " + from + " -> " + o.OrderStatus);
                return res;
            }
        });
        server.route("GetRefusedReason", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                c.read(GetRefusedReasonRequest.class);
                GetRefusedReasonResponse res = new GetRefusedReasonResponse();
                res.Reasons = new ArrayList<com.ctrip.pms.common.api.model.QunarRejectReason>(c.store.RefuseReasons);
                return res;
            }
        });
        server.route("GetFoundationInfo", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                c.read(BaseRequest.class);
                GetFoundationInfoResponse f = c.store.Foundation;
                GetFoundationInfoResponse res = new GetFoundationInfoResponse();
                res.GuaTypes = new ArrayList<DictionaryInfo>(f.GuaTypes);
                res.PaymentMethods = new ArrayList<DictionaryInfo>();
                res.AmountTypes = new ArrayList<DictionaryInfo>(f.AmountTypes);
                res.CardTypes = new ArrayList<DictionaryInfo>(f.CardTypes);
                res.PaymentTypes = new ArrayList<DictionaryInfo>(f.PaymentTypes);
                res.PaymentMethodList = new ArrayList<GetFoundationInfoResponse.PaymentMethod>(f.PaymentMethodList);
                res.SpendingCategories = new ArrayList<DictionaryInfo>(f.SpendingCategories);
                res.ClockSubTypes = new ArrayList<DictionaryInfo>(f.ClockSubTypes);
                res.RoomLockAttributes = new ArrayList<DictionaryInfo>(f.RoomLockAttributes);
                res.Channels = new ArrayList<DictionaryInfo>();
                for (OrderChannelInfo ch : c.store.Channels) {
                    DictionaryInfo d = new DictionaryInfo();
                    d.Key = ch.ChannelId;
                    d.Value = ch.ChannelName;
                    d.ActiveStatus = "T";
                    res.Channels.add(d);
                }
                for (GetFoundationInfoResponse.PaymentMethod m : f.PaymentMethodList) {
                    DictionaryInfo d = new DictionaryInfo();
                    d.Key = m.PaymentMethodID;
                    d.Value = m.PaymentMethodName;
                    d.ActiveStatus = m.ActiveStatus;
                    res.PaymentMethods.add(d);
                }
                return res;
            }
        });
        server.route("GetChannels", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                c.read(BaseRequest.class);
                GetChannelsResponse res = new GetChannelsResponse();
                res.Channels = new ArrayList<OrderChannelInfo>(c.store.Channels);
                return res;
            }
        });
        server.route("GetAvailableRooms", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetAvailableRoomsRequest req = c.read(GetAvailableRoomsRequest.class);
                String hotelId = c.hotelId(req.HotelId);
                Date from = Dates.parse(req.StartDate);
                Date to = Dates.parse(req.EndDate);
                GetAvailableRoomsResponse res = new GetAvailableRoomsResponse();
                res.Rooms = new ArrayList<RoomInfo>();
                for (Store.Room r : c.store.rooms(hotelId)) {
                    boolean free = true;
                    for (Date night = from; free && (night.before(to) || night.equals(from)); night = Store.addDays(night, 1)) {
                        OrderDetail d = c.store.occupant(r.RoomId, night, null);
                        free = !c.store.closed(r.RoomId, night)
                                && (d == null || String.valueOf(d.OrderDetailId).equals(req.IncludedOrderDetailId));
                    }
                    if (free) {
                        res.Rooms.add(roomInfo(c.store, r));
                    }
                }
                res.ActiveRoomQuantity = String.valueOf(res.Rooms.size());
                return res;
            }
        });
        server.route("GetRatePlans", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetRatePlanRequest req = c.read(GetRatePlanRequest.class);
                return ratePlans(c, c.hotelId(req.HotelId), req.RatePlanId);
            }
        });
        server.route("GetRatePlanDailyPrice", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetRatePlanDailyPriceRequest req = c.read(GetRatePlanDailyPriceRequest.class);
                GetRatePlanDailyPriceResponse res = new GetRatePlanDailyPriceResponse();
                res.RatePlanDailyPrices = new ArrayList<GetRatePlanDailyPriceResponse.RatePlanDailyPrice>();
                if (req.DailyRoomPriceRequests != null) {
                    for (GetRatePlanDailyPriceRequest.DailyRoomPriceRequest r : req.DailyRoomPriceRequests) {
                        GetRatePlanDailyPriceResponse.RatePlanDailyPrice p = res.new RatePlanDailyPrice();
                        p.RatePlanId = r.RatePlanId;
                        p.DailyPrices = prices(res, plan(c.store, r.RatePlanId), Dates.parse(r.FromDate), Dates.parse(r.ToDate));
                        res.RatePlanDailyPrices.add(p);
                    }
                }
                return res;
            }
        });
        server.route("GetRoomTypeDailyPrice", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetRoomTypeDailyPriceRequest req = c.read(GetRoomTypeDailyPriceRequest.class);
                GetRoomTypeDailyPriceResponse res = new GetRoomTypeDailyPriceResponse();
                GetRoomTypeDailyPriceRequest.RoomTypeDailyPriceRequest r = req.roomTypeDailyPriceRequest;
                List<GetRatePlanDailyPriceResponse.DailyPrice> prices = new ArrayList<GetRatePlanDailyPriceResponse.DailyPrice>();
                if (r != null && r.FromDate != null && r.ToDate != null) {
                    prices = prices(new GetRatePlanDailyPriceResponse(), c.store.defaultPlan(r.RoomTypeId), r.FromDate, r.ToDate);
                }
                res.DailyPrices = prices.toArray(new GetRatePlanDailyPriceResponse.DailyPrice[prices.size()]);
                return res;
            }
        });
        server.route("SetRatePlanPrice", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                SetRatePlanRequest req = c.read(SetRatePlanRequest.class);
                Store.RatePlan plan = plan(c.store, req.RatePlanId);
                if (plan == null) {
                    return fail(new BaseResponse(), "RatePlanNotFound", "房价计划不存在");
                }
                if (plan.Prices == null) {
                    plan.Prices = new HashMap<String, Float>();
                }
                Date to = Dates.parse(req.DateRange.ToDate);
                for (Date d = Dates.parse(req.DateRange.FromDate); !d.after(to); d = Store.addDays(d, 1)) {
                    plan.Prices.put(Store.day(d), Float.parseFloat(isWeekend(d) ? req.WeekEndPrice : req.WeekDayPrice));
                }
                return new BaseResponse();
            }
        });
        server.route("ModifyPmsOrder", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                return modify(c, c.read(ModifyPmsOrderRequest.class));
            }
        });
        server.route("getoperationlog", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetLogRequest req = c.read(GetLogRequest.class);
                String hotelId = c.hotelId(req.HotelId);
                long cursor = req.OperationLogId == null || req.OperationLogId.length() == 0 ? 0 : Long.parseLong(req.OperationLogId);
                GetOperationLogResponse res = new GetOperationLogResponse();
                res.OperationLogList = new ArrayList<OperationLog>();
                for (int i = c.store.operationLogs.size() - 1; i >= 0; i--) {
                    OperationLog log = c.store.operationLogs.get(i);
                    PmsOrderInfo o = c.store.order(log.PmsOrderID);
                    boolean match = (o == null || o.HotelId.equals(hotelId))
                            && (req.PmsOrderId == null || req.PmsOrderId.length() == 0 || req.PmsOrderId.equals(log.PmsOrderID))
                            && (cursor <= 0 || Long.parseLong(log.OperatingID) < cursor)
                            && (req.StartDate == null || !log.CreateTime.before(Store.midnight(req.StartDate)))
                            && (req.EndDate == null || log.CreateTime.before(Store.addDays(Store.midnight(req.EndDate), 1)));
                    if (match && res.OperationLogList.size() < (req.PageSize > 0 ? req.PageSize : 20)) {
                        res.OperationLogList.add(log);
                    }
                }
                return res;
            }
        });
        server.route("SaveOrderClient", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                SaveOrderClientRequest req = c.read(SaveOrderClientRequest.class);
                String hotelId = c.hotelId(req.HotelId);
                if (req.OrderClients == null) {
                    return new BaseResponse();
                }
                for (OrderDetail.OrderClientInfoClass client : req.OrderClients) {
                    if (client.PmsOrderID == null || client.PmsOrderID.length() == 0) {
                        // scanned guests with no order yet: accepted
                        client.OrderClientID = c.store.nextId();
                        client.HotelID = hotelId;
                        client.isLocalScan = false;
                        continue;
                    }
                    PmsOrderInfo o = c.store.order(String.valueOf(client.PmsOrderID));
                    OrderDetail d = o == null || !o.HotelId.equals(hotelId) ? null : detail(o, client.OrderDetailID);
                    if (d == null) {
                        return fail(new BaseResponse(), "OrderNotFound", "订单不存在");
                    }
                    fillClient(c.store, o, client);
                    client.OrderDetailID = String.valueOf(d.OrderDetailId);
                    d.OrderClientInfo.add(client);
                    o.OrderClientInfo.add(client);
                    c.store.log(o, c.session.UserId, "SaveOrderClient", "SaveOrderClient: " + client.ClientName);
                }
                return new BaseResponse();
            }
        });
    }

    // ---- order lists

    private static GetOrdersResponse list(Call c, GetOrdersRequest req) {
        String hotelId = c.hotelId(req.HotelId);
        List<PmsOrderInfo> orders = c.store.orders(hotelId, null);
        Collections.sort(orders, new Comparator<PmsOrderInfo>() {
            @Override
            public int compare(PmsOrderInfo a, PmsOrderInfo b) {
                return Long.valueOf(b.PmsOrderId).compareTo(Long.valueOf(a.PmsOrderId));
            }
        });
        int pageSize = req.PageSize > 0 ? req.PageSize : 20;
        GetOrdersResponse res = new GetOrdersResponse();
        res.Orders = new ArrayList<OrderInfo>();
        for (PmsOrderInfo o : orders) {
            if (res.Orders.size() < pageSize && matches(o, req)) {
                res.Orders.add(row(c.store, o));
            }
        }
        return res;
    }

    private static boolean matches(PmsOrderInfo o, GetOrdersRequest req) {
        if (req.OrderId > 0 && Long.parseLong(o.PmsOrderId) >= req.OrderId) {
            return false;
        }
        if (req.OrderStatuses != null && !req.OrderStatuses.isEmpty() && !req.OrderStatuses.contains(o.OrderStatus)) {
            return false;
        }
        if (req.ChannelId != null && req.ChannelId.length() > 0 && !req.ChannelId.equals(o.Channel.ChannelId)) {
            return false;
        }
        String k = req.Keyword;
        if (k != null && k.length() > 0 && !contains(o.Contact.Name, k) && !contains(o.Contact.MobilePhone, k)
                && !contains(o.Contact.Phone, k) && !contains(o.OrderNumber, k) && !contains(o.ExtraOrderNo, k)) {
            return false;
        }
        Date in = Store.midnight(o.CheckInDate);
        return (req.CheckInStartDate == null || !in.before(Store.midnight(req.CheckInStartDate)))
                && (req.CheckInEndDate == null || in.before(Store.midnight(req.CheckInEndDate)));
    }

    private static boolean contains(String value, String part) {
        return value != null && value.toLowerCase().contains(part.toLowerCase());
    }

    /** The list row of an order. */
    public static OrderInfo row(Store store, PmsOrderInfo o) {
        OrderInfo r = new OrderInfo();
        r.OrderId = o.PmsOrderId;
        r.OrderNumber = o.OrderNumber;
        r.CustomerName = o.Contact.Name;
        r.CheckInDate = o.CheckInDate;
        r.CheckOutDate = o.CheckOutDate;
        r.Price = o.TotalAmount;
        r.OrderSource = o.OrderSource;
        r.SubOrderSource = o.SubOrderSource;
        r.ChannelId = o.Channel.ChannelId;
        r.ChannelName = o.Channel.ChannelName;
        r.OrderDetailQty = o.OrderDetails.size();
        r.RoomTypeNames = new ArrayList<String>();
        for (OrderDetail d : o.OrderDetails) {
            if (!r.RoomTypeNames.contains(d.RoomType.RoomTypeName)) {
                r.RoomTypeNames.add(d.RoomType.RoomTypeName);
            }
        }
        r.IsCtripQunarWhiteHotel = o.IsCtripQunarWhiteHotel;
        r.OrderStatus = o.OrderStatus;
        r.CreateTime = o.CreateTime;
        r.OrderClients = new ArrayList<OrderDetail.OrderClientInfoClass>(o.OrderClientInfo);
        r.ContactPhone = o.Contact.Phone != null && o.Contact.Phone.length() > 0 ? o.Contact.Phone : o.Contact.MobilePhone;
        r.ContactPhoneLocus = "";
        r.ExtraOrderNumber = o.ExtraOrderNo;
        r.OrderDetails = new ArrayList<OrderDetail>(o.OrderDetails);
        r.OrderTags = tags(o);
        return r;
    }

    private static ArrayList<DictionaryInfo> tags(PmsOrderInfo o) {
        ArrayList<DictionaryInfo> tags = new ArrayList<DictionaryInfo>();
        if ("PP".equals(o.PaymentType) || (o.GuaranteeType != null && o.GuaranteeType.Key != null && o.GuaranteeType.Key.length() > 0)) {
            DictionaryInfo t = new DictionaryInfo();
            t.Key = "PP".equals(o.PaymentType) ? "预" : "担";
            t.Value = t.Key;
            tags.add(t);
        }
        return tags;
    }

    // ---- the channel (OTA) view of an order

    private static void extraOrder(Call c, PmsServer server, PmsOrderInfo o, GetExtraOrderResponse res) {
        res.PmsOrderID = o.PmsOrderId;
        res.ChannelName = o.Channel.ChannelName;
        res.ChannelID = o.Channel.ChannelId;
        res.ExtraOrderNO = o.ExtraOrderNo;
        res.OrderTag = tags(o);
        res.OTALogoAddress = server.url() + "/pmsmobileapi/AdvertImage?advertId=channel&pictureId=" + o.Channel.ChannelId;
        res.OrderDateInfo = res.new OrderDateInfoClass();
        res.OrderDateInfo.Arrive = o.CheckInDate;
        res.OrderDateInfo.Departure = o.CheckOutDate;
        res.OrderDateInfo.EarlyArrivalTime = "14:00";
        res.OrderDateInfo.LatestArrivalTime = String.format("%02d:%02d", o.LastArrivalTime / 100, o.LastArrivalTime % 100);
        res.Clients = new ArrayList<GetExtraOrderResponse.Client>();
        for (OrderDetail.OrderClientInfoClass oc : o.OrderClientInfo) {
            GetExtraOrderResponse.Client cl = res.new Client();
            cl.ClientName = oc.ClientName;
            cl.ClientPhone = oc.ClientPhone;
            res.Clients.add(cl);
        }
        res.ContactInfo = res.new ContactInfoClass();
        res.ContactInfo.ContactName = o.Contact.Name;
        res.ContactInfo.ContactEmail = o.Contact.Email == null ? "" : o.Contact.Email;
        res.ContactInfo.ContactPhone = o.Contact.Phone != null && o.Contact.Phone.length() > 0 ? o.Contact.Phone : o.Contact.MobilePhone;
        OrderDetail first = o.OrderDetails.get(0);
        Store.RoomType type = c.store.roomType(first.RoomType.RoomTypeId);
        res.RoomTypeInfo = res.new RoomTypeInfoClass();
        res.RoomTypeInfo.RoomTypeID = type.RoomTypeId;
        res.RoomTypeInfo.RoomKind = type.RoomKind;
        res.RoomTypeInfo.RoomTypeName = type.RoomTypeName;
        res.RoomTypeInfo.RoomQuantity = String.valueOf(o.OrderDetails.size());
        res.DailyPrices = new ArrayList<GetExtraOrderResponse.DailyPriceClass>();
        String[] nightly = first.RateAmountDetail == null ? new String[0] : first.RateAmountDetail.split(",");
        for (int i = 0; i < nightly.length; i++) {
            GetExtraOrderResponse.DailyPriceClass p = res.new DailyPriceClass();
            p.StartDate = Store.addDays(first.StayInDate, i);
            p.EndDate = Store.addDays(first.StayInDate, i + 1);
            p.Price = Float.parseFloat(nightly[i].trim());
            p.Breakfast = 0;
            res.DailyPrices.add(p);
        }
        res.Amount = o.TotalAmount;
        res.Payment = "PP".equals(o.PaymentType) ? "预付" : "现付";
        res.Remark = o.Remark == null ? "" : o.Remark;
        res.ConfirmInfo = res.new ConfirmInfoClass();
        res.ConfirmInfo.PmsOrderNO = o.OrderNumber;
        Store.Confirmation conf = c.store.confirmations.get(o.PmsOrderId);
        res.ProcessUser = "";
        if (conf != null) {
            res.ConfirmInfo.ConfirmResult = conf.Accepted;
            res.ConfirmInfo.ConfirmPerson = conf.Person;
            res.ConfirmInfo.RefuseReason = conf.RefuseReason;
            res.ConfirmInfo.ConfirmRemark = conf.Remark;
            res.ProcessUser = c.store.user(conf.UserId).RealName;
        }
    }

    // ---- the order status machine

    static ModifyPmsOrderResponse modify(Call c, ModifyPmsOrderRequest req) {
        ModifyPmsOrderResponse res = new ModifyPmsOrderResponse();
        PmsOrderInfo in = req.PmsOrder;
        String action = req.Action;
        if (in == null || action == null) {
            return fail(res, "BadRequest", "参数错误");
        }
        boolean isNew = in.PmsOrderId == null || in.PmsOrderId.length() == 0 || "0".equals(in.PmsOrderId);
        PmsOrderInfo old = isNew ? null : c.store.order(in.PmsOrderId);
        String hotelId = c.hotelId(in.HotelId);
        if (!isNew && (old == null || !old.HotelId.equals(hotelId))) {
            return fail(res, "OrderNotFound", "订单不存在");
        }
        String from = isNew ? "" : old.OrderStatus;
        if ("Delete".equals(action)) {
            if (isNew || old.isSourceApi()) {
                return fail(res, "IllegalAction", "渠道订单不能删除");
            }
            c.store.Orders.remove(old);
            c.store.log(old, c.session.UserId, action, action + ": " + from);
            return res;
        }
        String[][] rule = MACHINE.get(action);
        if (rule == null || !Arrays.asList(rule[0]).contains(from)) {
            return fail(res, "IllegalStatus", "当前订单状态不能执行此操作");
        }
        PmsOrderInfo o = c.server.gson.fromJson(c.server.gson.toJson(in), PmsOrderInfo.class);
        o.HotelId = hotelId;
        if (o.OrderDetails == null || o.OrderDetails.isEmpty()) {
            return fail(res, "NoRoom", "请至少选择一条房间信息");
        }
        // statuses are the server's: keep each known detail's own, then apply the action
        boolean anyFlag = false;
        for (Iterator<OrderDetail> it = o.OrderDetails.iterator(); it.hasNext(); ) {
            OrderDetail d = it.next();
            if ("F".equals(d.ActiveStatus)) {
                it.remove();
                continue;
            }
            OrderDetail was = isNew || d.OrderDetailId <= 0 ? null : detail(old, String.valueOf(d.OrderDetailId));
            d.OrderDetailStatus = was == null ? "" : was.OrderDetailStatus;
            if (d.Room != null && (d.Room.RoomId == null || d.Room.RoomId.length() == 0)) {
                d.Room = null;
            }
            if (d.Room != null && c.store.room(d.Room.RoomId) == null) {
                return fail(res, "RoomNotFound", "房间不存在");
            }
            if ((d.RoomType == null || d.RoomType.RoomTypeId == null || d.RoomType.RoomTypeId.length() == 0) && d.Room != null) {
                d.RoomType = new RoomTypeInfo(c.store.room(d.Room.RoomId).RoomTypeId, null);
            }
            if (d.RoomType == null || d.RoomType.RoomTypeId == null || c.store.roomType(d.RoomType.RoomTypeId) == null) {
                return fail(res, "NoRoomType", "请选择房型");
            }
            anyFlag |= d.ActionFlag;
        }
        List<String> acted = Arrays.asList(rule[1]);
        int changed = 0;
        for (OrderDetail d : o.OrderDetails) {
            boolean target = d.ActionFlag || !anyFlag || d.OrderDetailStatus.length() == 0;
            String next = d.OrderDetailStatus;
            if ("View".equals(action) || "M&V".equals(action) || !target || !acted.contains(d.OrderDetailStatus)) {
                // a booked room's status follows its room, as 分房 works it out (OrderHandingActivity sends it empty)
                if (next.length() == 0 || "RCV".equals(next) || "INI".equals(next)) {
                    next = "NEW".equals(from) ? "NEW" : hasRoom(d) ? "INI" : "RCV";
                }
            } else if ("CheckIn".equals(action)) {
                if (!hasRoom(d)) {
                    return fail(res, "NoRoom", "请选择房间");
                }
                next = "CKN";
            } else if ("Leave".equals(action) || "Makeup".equals(action)) {
                next = "CKO";
            } else if ("CancelBook".equals(action)) {
                next = "CXL";
            } else if ("CancelLeave".equals(action)) {
                next = "CKN";
            } else {
                next = hasRoom(d) ? "INI" : "RCV";
            }
            if (!next.equals(d.OrderDetailStatus)) {
                changed++;
            }
            d.OrderDetailStatus = next;
        }
        if (changed == 0 && !"View".equals(action) && !"M&V".equals(action)) {
            return fail(res, "IllegalStatus", "当前订单状态不能执行此操作");
        }
        // room conflicts: with other orders, closures and this order's own details
        for (OrderDetail d : o.OrderDetails) {
            if (!hasRoom(d) || !"INI,CKN,NOS".contains(d.OrderDetailStatus)) {
                continue;
            }
            for (Date night = Store.midnight(d.StayInDate); night.before(d.StayOutDate); night = Store.addDays(night, 1)) {
                boolean taken = c.store.occupant(d.Room.RoomId, night, isNew ? null : old.PmsOrderId) != null
                        || c.store.closed(d.Room.RoomId, night);
                for (OrderDetail other : o.OrderDetails) {
                    taken |= other != d && Store.holdsRoom(other, night) && other.Room.RoomId.equals(d.Room.RoomId);
                }
                if (taken) {
                    return fail(res, "RoomConflict", "房间" + c.store.room(d.Room.RoomId).Name + "在" + Store.day(night) + "已被占用");
                }
            }
        }
        // ids and derived fields
        if (isNew) {
            o.PmsOrderId = c.store.nextId();
            o.OrderNumber = "P" + o.PmsOrderId;
            o.CreateTime = new Date();
            o.OrderSource = PmsOrderInfo.ORDER_SOURCE_OPR;
            o.AppName = "aPhone";
        } else {
            o.OrderNumber = old.OrderNumber;
            o.CreateTime = old.CreateTime;
            o.OrderSource = old.OrderSource;
            o.SubOrderSource = old.SubOrderSource;
            o.ExtraOrderNo = old.ExtraOrderNo;
        }
        if (o.Channel == null || o.Channel.ChannelId == null || c.store.channel(o.Channel.ChannelId) == null) {
            o.Channel = new OrderChannelInfo();
            o.Channel.ChannelId = c.store.Channels.get(0).ChannelId;
        }
        for (OrderDetail d : o.OrderDetails) {
            if (d.OrderDetailId <= 0) {
                d.OrderDetailId = Long.parseLong(c.store.nextId());
            }
            if (d.OrderClientInfo == null) {
                d.OrderClientInfo = new ArrayList<OrderDetail.OrderClientInfoClass>();
            }
            for (OrderDetail.OrderClientInfoClass client : d.OrderClientInfo) {
                client.OrderDetailID = String.valueOf(d.OrderDetailId);
                fillClient(c.store, o, client);
            }
        }
        if (o.OrderClientInfo != null) {
            for (OrderDetail.OrderClientInfoClass client : o.OrderClientInfo) {
                fillClient(c.store, o, client);
            }
        }
        if (o.OrderPayments != null) {
            for (OrderPayment p : o.OrderPayments) {
                p.OrderPaymentId = p.OrderPaymentId == null || "0".equals(p.OrderPaymentId) ? c.store.nextId() : p.OrderPaymentId;
                p.CreateTime = p.CreateTime == null ? new Date() : p.CreateTime;
                p.isLocalNewAdd = false;
            }
        }
        if (o.OrderSpendings != null) {
            for (OrderSpending s : o.OrderSpendings) {
                s.OrderSpendingId = s.OrderSpendingId == null || "0".equals(s.OrderSpendingId) ? c.store.nextId() : s.OrderSpendingId;
                s.CreateTime = s.CreateTime == null ? new Date() : s.CreateTime;
                s.isNewAdd = false;
            }
        }
        o.CheckInDate = null;
        o.CheckOutDate = null;
        o.RoomTypeName = null;
        o.OrderStatus = orderStatus(o);
        c.store.fillOrder(o);
        o.Contact.MobilePhone = o.Contact.Phone != null && o.Contact.Phone.length() > 0 ? o.Contact.Phone : o.Contact.MobilePhone;
        if (isNew) {
            c.store.Orders.add(o);
        } else {
            c.store.Orders.set(c.store.Orders.indexOf(old), o);
        }
        c.store.log(o, c.session.UserId, action, action + ": " + (from.length() == 0 ? "-" : from) + " -> " + o.OrderStatus);
        if ("CheckIn".equals(action)) {
            res.LockResult = lockPassword(c.store, o);
        }
        return res;
    }

    /** The order's status from its details'. */
    static String orderStatus(PmsOrderInfo o) {
        List<String> s = new ArrayList<String>();
        for (OrderDetail d : o.OrderDetails) {
            if (!"CXL".equals(d.OrderDetailStatus) && !"DCL".equals(d.OrderDetailStatus)) {
                s.add(d.OrderDetailStatus);
            }
        }
        if (s.isEmpty()) {
            return "CXL";
        }
        boolean booked = s.contains("RCV") || s.contains("INI") || s.contains("NOS");
        if (s.contains("NEW")) {
            return "NEW";
        }
        if (s.contains("CKN") || s.contains("CKO")) {
            return booked ? "PCI" : s.contains("CKN") ? "CKN" : "CKO";
        }
        return s.contains("RCV") ? "RCV" : s.contains("INI") ? "INI" : "NOS";
    }

    /** On check-in of a room with a lock, sends the guest a door password: "S" when sent, null without a lock. */
    private static String lockPassword(Store store, PmsOrderInfo o) {
        String result = null;
        for (OrderDetail d : o.OrderDetails) {
            Store.Room r = hasRoom(d) ? store.room(d.Room.RoomId) : null;
            if ("CKN".equals(d.OrderDetailStatus) && r != null && r.LockStatus > 0
                    && store.profile(o.HotelId).Options.containsKey("EnableRoomLock")) {
                String mobile = o.Contact.MobilePhone != null && o.Contact.MobilePhone.length() > 0 ? o.Contact.MobilePhone : o.Contact.Phone;
                if (mobile == null || mobile.length() == 0) {
                    return "F";
                }
                store.sendSms(mobile, "房间" + r.Name + "门锁密码：" + store.randomDigits(6));
                result = "S";
            }
        }
        return result;
    }

    // ---- helpers

    private static boolean hasRoom(OrderDetail d) {
        return d.Room != null && d.Room.RoomId != null && d.Room.RoomId.length() > 0;
    }

    private static PmsOrderInfo order(Call c, String hotelId, String id) {
        PmsOrderInfo o = id == null ? null : c.store.order(id);
        return o != null && o.HotelId.equals(c.hotelId(hotelId)) ? o : null;
    }

    private static OrderDetail detail(PmsOrderInfo o, String detailId) {
        for (OrderDetail d : o.OrderDetails) {
            if (String.valueOf(d.OrderDetailId).equals(detailId)) {
                return d;
            }
        }
        return null;
    }

    private static void fillClient(Store store, PmsOrderInfo o, OrderDetail.OrderClientInfoClass client) {
        client.OrderClientID = client.OrderClientID == null || client.OrderClientID.length() == 0 || "0".equals(client.OrderClientID)
                ? store.nextId() : client.OrderClientID;
        client.HotelID = o.HotelId;
        client.PmsOrderID = o.PmsOrderId;
        client.ClientName = client.ClientName == null ? "" : client.ClientName;
        client.ClientIDNO = client.ClientIDNO == null ? "" : client.ClientIDNO;
        client.ActiveStatus = "T";
        client.isLocalScan = false;
    }

    private static PmsOrderInfo copy(Call c, PmsOrderInfo o) {
        return c.server.gson.fromJson(c.server.gson.toJson(o), PmsOrderInfo.class);
    }

    public static RoomInfo roomInfo(Store store, Store.Room r) {
        RoomInfo info = new RoomInfo();
        info.RoomId = r.RoomId;
        info.RoomTypeId = r.RoomTypeId;
        info.Name = r.Name;
        info.RoomTypeName = store.roomType(r.RoomTypeId).RoomTypeName;
        info.LockStatus = r.LockStatus;
        info.LockStatusMsg = r.LockStatus > 0 ? "正常" : "";
        return info;
    }

    /** A rate plan by id, else the default plan of the room type with that id (SetRatePlanPrice sends a room type id). */
    private static Store.RatePlan plan(Store store, String id) {
        for (Store.RatePlan p : store.RatePlans) {
            if (p.RatePlanID.equals(id)) {
                return p;
            }
        }
        return store.defaultPlan(id);
    }

    private static GetAvailableRatePlansResponse ratePlans(Call c, String hotelId, String ratePlanId) {
        GetAvailableRatePlansResponse res = new GetAvailableRatePlansResponse();
        res.RatePlans = new ArrayList<RatePlanInfo>();
        for (Store.RatePlan p : c.store.RatePlans) {
            if (p.HotelId.equals(hotelId) && (ratePlanId == null || ratePlanId.length() == 0 || ratePlanId.equals(p.RatePlanID))) {
                RatePlanInfo info = new RatePlanInfo();
                info.RatePlanID = p.RatePlanID;
                info.Name = p.Name;
                info.RoomType = new RoomTypeInfo(p.RoomTypeId, c.store.roomType(p.RoomTypeId).RoomTypeName);
                res.RatePlans.add(info);
            }
        }
        return res;
    }

    /** One price per night from 'from' up to (not including) 'to'; one night when they are the same day. */
    private static List<GetRatePlanDailyPriceResponse.DailyPrice> prices(GetRatePlanDailyPriceResponse outer, Store.RatePlan plan, Date from, Date to) {
        List<GetRatePlanDailyPriceResponse.DailyPrice> list = new ArrayList<GetRatePlanDailyPriceResponse.DailyPrice>();
        Date start = Store.midnight(from);
        for (Date d = start; d.before(Store.midnight(to)) || d.equals(start); d = Store.addDays(d, 1)) {
            GetRatePlanDailyPriceResponse.DailyPrice p = outer.new DailyPrice();
            p.Date = d;
            p.Price = Store.price(plan, d);
            list.add(p);
        }
        return list;
    }

    private static boolean isWeekend(Date d) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(d);
        int dow = c.get(java.util.Calendar.DAY_OF_WEEK);
        return dow == java.util.Calendar.FRIDAY || dow == java.util.Calendar.SATURDAY;
    }
}
