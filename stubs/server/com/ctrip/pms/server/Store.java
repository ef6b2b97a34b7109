/*
 * Stand-in part of the PMS back-end replacement: its in-memory data, loaded from a seed file (pms-seed.json).
 * Rows the app has no class for are nested here; the rest are the app's own model classes.
 */
package com.ctrip.pms.server;

import com.ctrip.pms.common.api.model.Commodity;
import com.ctrip.pms.common.api.model.CommodityOrder;
import com.ctrip.pms.common.api.model.ContactInfo;
import com.ctrip.pms.common.api.model.OperationLog;
import com.ctrip.pms.common.api.model.QunarRejectReason;
import com.ctrip.pms.common.api.model.OrderChannelInfo;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.OrderPayment;
import com.ctrip.pms.common.api.model.OrderSpending;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.RoomInfo;
import com.ctrip.pms.common.api.model.RoomTypeInfo;
import com.ctrip.pms.common.api.model.SMSLog;
import com.ctrip.pms.common.api.model.SMSTemplate;
import com.ctrip.pms.common.api.response.GetClocksResponse;
import com.ctrip.pms.common.api.response.GetFoundationInfoResponse;
import com.ctrip.pms.common.api.response.GetHotelAdverListResponse;
import com.ctrip.pms.common.api.response.GetRoomLockLogsResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

    public static final int CAPTCHA_AFTER_FAILURES = 3;

    public static class User {
        public String PmsUserId;
        public String LoginName;
        public String Password;
        public String RealName;
        public String VerifiedMobile;
        public String UserType;
        public String IsParentUser;
        public List<String> Roles;
        public List<String> HotelIds;
        public List<String> Modules;
        public String CurrentHotelId;
        /** Set for an account moved to the SRM system: /logon answers it as the token. */
        public String SrmToken;
    }

    public static class Hotel {
        public String HotelId;
        public String HotelName;
        public String Address;
        public String ContactTel;
        public String Contacts;
        public String CityId;
        public String GradeType;
        public String GradeName;
        public String ScoreBalance;
    }

    public static class RoomType extends RoomTypeInfo {
        public String HotelId;
        public String RoomKind;
    }

    public static class Room {
        public String RoomId;
        public String HotelId;
        public String RoomTypeId;
        public String Name;
        public String DirtyStatus;
        public int LockStatus;
    }

    public static class AppVersion {
        public int VersionCode;
        public String VersionName;
        public String Desc;
    }

    /** Hotel data the app reads on the home screen: service contact, QR code, grade rates, options. */
    public static class HotelProfile {
        public String HotelId;
        public String ServiceName;
        public String ServicePhone;
        public boolean QRRegistered;
        public String MSiteUrl;
        public double CheckInTimely;
        public double LeaveTimely;
        public double AcceptTimely;
        public List<String> Privileges;
        public Map<String, String> Options;
    }

    public static class Advert extends GetHotelAdverListResponse.Advert {
        public String HotelId;
    }

    public static class BonusScore {
        public String BonusScoreID;
        public String HotelId;
        public int Score;
        public String TypeDisplay;
        public Date Time;
    }

    /** Night price = Prices["yyyy-MM-dd"], else WeekendPrice on Friday/Saturday nights, else WeekdayPrice. */
    public static class RatePlan {
        public String RatePlanID;
        public String Name;
        public String HotelId;
        public String RoomTypeId;
        public float WeekdayPrice;
        public float WeekendPrice;
        public Map<String, Float> Prices;
    }

    /** The OTA-side confirmation of an API order. */
    public static class Confirmation {
        public boolean Accepted;
        public String Person;
        public String RefuseReason;
        public String Remark;
        public String UserId;
    }

    public static class Session {
        public String Token;
        public String UserId;
        public String HotelId;
    }

    public static class VerifyCode {
        public String UserVerifyCodeId;
        public String PmsUserId;
        public String Mobile;
        public String Code;
        public boolean Used;
    }

    /** A text message the server "sent". */
    public static class Sms {
        public String Mobile;
        public String Content;
        public Date SendTime;
    }

    /** A saved contact (GuestType C) of a hotel; Changed orders the caller-id sync. */
    public static class Contact extends ContactInfo {
        public String HotelId;
        public transient long Changed;
    }

    public static class DeviceOption {
        public String DeviceOptionID;
        public String PmsUserId;
        public String HotelId;
        public String DeviceType;
        public String DeviceAccount;
        public String OptionKey;
        public String OptionValue;
    }

    public static class Question {
        public String HotelId;
        public String PmsUserId;
        public String QuestionContent;
        public Date CreateTime;
    }

    /** The lock fitted to a room (rooms with LockStatus > 0). */
    public static class RoomLock {
        public String RoomId;
        public String LockSupplier;
        public String LockStatusMsg;
        public String AdminPwd;
        public String DynamicPwd;
    }

    public static class LockLog extends GetRoomLockLogsResponse.RoomLockLog {
        public String HotelId;
        public String RoomId;
    }

    public static class AirDevice {
        public String SensorId;
        public String HotelId;
        public String DeviceName;
    }

    /** A token from /CreateToken, good for the web pages and the WeChat message paths. */
    public static class AccessToken {
        public String Token;
        public String UserId;
        public String HotelId;
    }

    public static class WechatMessage {
        public String ReceiveMsgID;
        public String HotelId;
        public String Nickname;
        public String Content;
        public String City;
        public String Province;
        public String Country;
        public String Sex;
        public String GroupName;
        public String Remark;
        public Date CreateTime;
        public boolean IsReplied;
        public boolean IsMarkStar;
        public List<String> Replies;
    }

    // seed
    public List<User> Users;
    public List<Hotel> Hotels;
    public List<RoomType> RoomTypes;
    public List<Room> Rooms;
    public List<OrderChannelInfo> Channels;
    public List<PmsOrderInfo> Orders;
    public AppVersion AppVersion;
    public List<HotelProfile> HotelProfiles;
    public List<Advert> Adverts;
    public List<BonusScore> BonusScores;
    public List<RatePlan> RatePlans;
    public GetFoundationInfoResponse Foundation;
    public List<QunarRejectReason> RefuseReasons;
    public List<Contact> Contacts;
    public List<SMSTemplate> SmsTemplates;
    public List<GetClocksResponse.Clock> Notices;
    public List<RoomLock> RoomLocks;
    public List<AirDevice> AirDevices;
    public List<Commodity> Products;
    public List<WechatMessage> WechatMessages;
    /** The H5 module the SRM server offers (/v2/m/api/version/info); its url is a path of this server. */
    public com.nornetec.android.srm.update.VersionDataResult SrmModule;
    public com.nornetec.android.srm.model.NoticeConfigResult SrmNoticeConfig;

    // runtime state
    public final transient Map<String, Session> sessions = new HashMap<String, Session>();
    public final transient Map<String, Integer> failedLogins = new HashMap<String, Integer>();
    public final transient Map<String, String> captchas = new HashMap<String, String>();
    public final transient Map<String, VerifyCode> verifyCodes = new HashMap<String, VerifyCode>();
    public final transient List<Sms> outbox = new ArrayList<Sms>();
    /** Closed rooms: "roomId yyyy-MM-dd". */
    public final transient java.util.Set<String> closures = new java.util.HashSet<String>();
    public final transient List<OperationLog> operationLogs = new ArrayList<OperationLog>();
    public final transient Map<String, Confirmation> confirmations = new HashMap<String, Confirmation>();
    public final transient List<SMSLog> smsLog = new ArrayList<SMSLog>();
    public final transient List<DeviceOption> deviceOptions = new ArrayList<DeviceOption>();
    public final transient List<Question> questions = new ArrayList<Question>();
    public final transient List<LockLog> lockLogs = new ArrayList<LockLog>();
    public final transient List<CommodityOrder> productOrders = new ArrayList<CommodityOrder>();
    public final transient Map<String, AccessToken> tokens = new HashMap<String, AccessToken>();
    public final transient List<String> wechatUploads = new ArrayList<String>();
    private final transient AtomicLong ids = new AtomicLong(90000);
    private final transient SecureRandom random = new SecureRandom();

    public static Store load(File seed) throws IOException {
        Reader in = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8);
        try {
            Store store = Dates.gson().fromJson(in, Store.class);
            for (PmsOrderInfo order : store.Orders) {
                store.fillOrder(order);
            }
            return store;
        } finally {
            in.close();
        }
    }

    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + random.nextInt(10)));
        }
        return sb.toString();
    }

    public User userByLogin(String loginName) {
        for (User u : Users) {
            if (u.LoginName.equalsIgnoreCase(loginName)) {
                return u;
            }
        }
        return null;
    }

    public User userByMobile(String mobile) {
        for (User u : Users) {
            if (u.VerifiedMobile != null && u.VerifiedMobile.length() > 0 && u.VerifiedMobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    public User user(String id) {
        for (User u : Users) {
            if (u.PmsUserId.equals(id)) {
                return u;
            }
        }
        return null;
    }

    public Hotel hotel(String id) {
        for (Hotel h : Hotels) {
            if (h.HotelId.equals(id)) {
                return h;
            }
        }
        return null;
    }

    public RoomType roomType(String id) {
        for (RoomType t : RoomTypes) {
            if (t.RoomTypeId.equals(id)) {
                return t;
            }
        }
        return null;
    }

    public Room room(String id) {
        for (Room r : Rooms) {
            if (r.RoomId.equals(id)) {
                return r;
            }
        }
        return null;
    }

    public OrderChannelInfo channel(String id) {
        for (OrderChannelInfo c : Channels) {
            if (c.ChannelId.equals(id)) {
                return c;
            }
        }
        return null;
    }

    public List<PmsOrderInfo> orders(String hotelId, String status) {
        List<PmsOrderInfo> list = new ArrayList<PmsOrderInfo>();
        for (PmsOrderInfo o : Orders) {
            if (o.HotelId.equals(hotelId) && (status == null || status.equals(o.OrderStatus))) {
                list.add(o);
            }
        }
        return list;
    }

    public Session newSession(User user, String hotelId) {
        Session s = new Session();
        s.Token = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
        s.UserId = user.PmsUserId;
        s.HotelId = hotelId;
        sessions.put(s.Token, s);
        return s;
    }

    public Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    public int failures(String loginName) {
        Integer n = failedLogins.get(loginName.toLowerCase(Locale.US));
        return n == null ? 0 : n;
    }

    public void loginFailed(String loginName) {
        failedLogins.put(loginName.toLowerCase(Locale.US), failures(loginName) + 1);
    }

    public String newCaptcha(int length) {
        String id = nextId();
        captchas.put(id, randomDigits(length > 0 ? length : 4));
        return id;
    }

    /** True when the text matches captcha id (any case); a consumed captcha can not be used again. */
    public boolean checkCaptcha(String id, String text, boolean consume) {
        String expected = id == null ? null : (consume ? captchas.remove(id) : captchas.get(id));
        return expected != null && expected.equalsIgnoreCase(text);
    }

    public VerifyCode newVerifyCode(User user, String mobile) {
        VerifyCode v = new VerifyCode();
        v.UserVerifyCodeId = nextId();
        v.PmsUserId = user.PmsUserId;
        v.Mobile = mobile;
        v.Code = randomDigits(6);
        verifyCodes.put(v.UserVerifyCodeId, v);
        return v;
    }

    /** The unused code with this id and text, or null. */
    public VerifyCode verifyCode(String id, String code) {
        VerifyCode v = id == null ? null : verifyCodes.get(id);
        return v != null && !v.Used && v.Code.equals(code) ? v : null;
    }

    public Sms sendSms(String mobile, String content) {
        Sms sms = new Sms();
        sms.Mobile = mobile;
        sms.Content = content;
        sms.SendTime = new Date();
        outbox.add(sms);
        return sms;
    }

    public Contact contact(String hotelId, String guestId) {
        for (Contact c : Contacts) {
            if (c.HotelId.equals(hotelId) && c.GuestId.equals(guestId)) {
                return c;
            }
        }
        return null;
    }

    public RoomLock lock(String roomId) {
        for (RoomLock l : RoomLocks) {
            if (l.RoomId.equals(roomId)) {
                return l;
            }
        }
        return null;
    }

    public AirDevice airDevice(String sensorId) {
        for (AirDevice d : AirDevices) {
            if (d.SensorId.equalsIgnoreCase(sensorId)) {
                return d;
            }
        }
        return null;
    }

    public Commodity product(String productId) {
        for (Commodity p : Products) {
            if (p.ProductInfo.ProductId.equals(productId)) {
                return p;
            }
        }
        return null;
    }

    public CommodityOrder productOrder(String productOrderId) {
        for (CommodityOrder o : productOrders) {
            if (o.ProductOrderId.equals(productOrderId)) {
                return o;
            }
        }
        return null;
    }

    /** What a payment provider reports once a product order is paid; nothing calls it but a test. */
    public void markPaid(String productOrderId) {
        CommodityOrder o = productOrder(productOrderId);
        o.ProductOrderStatus = CommodityOrder.STATE_PAY;
        o.PayResult = "SUCCESS";
        o.PayTime = new Date();
        o.PayOrderNumber = "PAY" + o.ProductOrderNumber;
    }

    public AccessToken newToken(String userId, String hotelId) {
        AccessToken t = new AccessToken();
        t.Token = UUID.randomUUID().toString().replace("-", "");
        t.UserId = userId;
        t.HotelId = hotelId;
        tokens.put(t.Token, t);
        return t;
    }

    public AccessToken token(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Completes a seed order: full channel, room and type names, totals, and no null lists or objects. */
    void fillOrder(PmsOrderInfo o) {
        o.Channel = channel(o.Channel.ChannelId);
        if (o.Contact == null) {
            o.Contact = new ContactInfo();
        }
        o.OrderSpendings = o.OrderSpendings != null ? o.OrderSpendings : new ArrayList<OrderSpending>();
        o.OrderReminds = o.OrderReminds != null ? o.OrderReminds : new ArrayList<GetClocksResponse.Clock>();
        o.OrderPayments = o.OrderPayments != null ? o.OrderPayments : new ArrayList<OrderPayment>();
        o.OrderClientInfo = o.OrderClientInfo != null ? o.OrderClientInfo : new ArrayList<OrderDetail.OrderClientInfoClass>();
        o.TotalAmount = 0;
        o.RoomNights = 0;
        for (OrderDetail d : o.OrderDetails) {
            RoomType type = roomType(d.RoomType.RoomTypeId);
            d.RoomType = new RoomTypeInfo(type.RoomTypeId, type.RoomTypeName);
            if (d.Room != null) {
                Room r = room(d.Room.RoomId);
                d.Room = new RoomInfo();
                d.Room.RoomId = r.RoomId;
                d.Room.RoomTypeId = r.RoomTypeId;
                d.Room.Name = r.Name;
                d.Room.RoomTypeName = type.RoomTypeName;
                d.Room.LockStatus = r.LockStatus;
            }
            if (d.OrderDetailStatus == null) {
                d.OrderDetailStatus = o.OrderStatus;
            }
            d.OrderClientInfo = d.OrderClientInfo != null ? d.OrderClientInfo : new ArrayList<OrderDetail.OrderClientInfoClass>();
            o.TotalAmount += d.RoomFee + d.OtherFee;
            o.RoomNights += (int) ((d.StayOutDate.getTime() - d.StayInDate.getTime() + 3600000L) / 86400000L);
            if (o.CheckInDate == null || d.StayInDate.before(o.CheckInDate)) {
                o.CheckInDate = d.StayInDate;
            }
            if (o.CheckOutDate == null || d.StayOutDate.after(o.CheckOutDate)) {
                o.CheckOutDate = d.StayOutDate;
            }
            o.RoomTypeName = o.RoomTypeName == null ? type.RoomTypeName : o.RoomTypeName;
        }
    }

    public HotelProfile profile(String hotelId) {
        for (HotelProfile p : HotelProfiles) {
            if (p.HotelId.equals(hotelId)) {
                return p;
            }
        }
        return null;
    }

    public PmsOrderInfo order(String id) {
        for (PmsOrderInfo o : Orders) {
            if (o.PmsOrderId.equals(id)) {
                return o;
            }
        }
        return null;
    }

    public List<Room> rooms(String hotelId) {
        List<Room> list = new ArrayList<Room>();
        for (Room r : Rooms) {
            if (r.HotelId.equals(hotelId)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The first rate plan of a room type. */
    public RatePlan defaultPlan(String roomTypeId) {
        for (RatePlan p : RatePlans) {
            if (p.RoomTypeId.equals(roomTypeId)) {
                return p;
            }
        }
        return null;
    }

    public static float price(RatePlan plan, Date night) {
        if (plan == null) {
            return 0;
        }
        Float p = plan.Prices == null ? null : plan.Prices.get(day(night));
        if (p != null) {
            return p;
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(night);
        int dow = c.get(java.util.Calendar.DAY_OF_WEEK);
        return dow == java.util.Calendar.FRIDAY || dow == java.util.Calendar.SATURDAY ? plan.WeekendPrice : plan.WeekdayPrice;
    }

    public static String day(Date d) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
    }

    /** Midnight of the day of d. */
    public static Date midnight(Date d) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(d);
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date addDays(Date d, int n) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(d);
        c.add(java.util.Calendar.DATE, n);
        return c.getTime();
    }

    /** True when the detail's stay covers the night of day d. */
    public static boolean covers(OrderDetail d, Date night) {
        Date n = midnight(night);
        return d.StayInDate != null && d.StayOutDate != null && !midnight(d.StayInDate).after(n) && midnight(d.StayOutDate).after(n);
    }

    /** True when the detail holds its room on the night d: booked, in house or no-show; a left stay only before today. */
    public static boolean holdsRoom(OrderDetail d, Date night) {
        String s = d.OrderDetailStatus;
        boolean holding = "INI".equals(s) || "CKN".equals(s) || "NOS".equals(s)
                || ("CKO".equals(s) && midnight(night).before(midnight(new Date())));
        return holding && d.Room != null && d.Room.RoomId != null && covers(d, night);
    }

    /** The detail of an order other than excludeOrderId holding the room on night d, or null. */
    public OrderDetail occupant(String roomId, Date night, String excludeOrderId) {
        for (PmsOrderInfo o : Orders) {
            if (o.PmsOrderId.equals(excludeOrderId)) {
                continue;
            }
            for (OrderDetail d : o.OrderDetails) {
                if (holdsRoom(d, night) && d.Room.RoomId.equals(roomId)) {
                    return d;
                }
            }
        }
        return null;
    }

    public boolean closed(String roomId, Date night) {
        return closures.contains(roomId + " " + day(night));
    }

    /** Rooms left to sell on night d: rooms neither held nor closed, less bookings without a room. */
    public int remaining(String hotelId, Date night) {
        int free = 0;
        for (Room r : rooms(hotelId)) {
            if (occupant(r.RoomId, night, null) == null && !closed(r.RoomId, night)) {
                free++;
            }
        }
        for (PmsOrderInfo o : orders(hotelId, null)) {
            for (OrderDetail d : o.OrderDetails) {
                if ("RCV".equals(d.OrderDetailStatus) && covers(d, night)) {
                    free--;
                }
            }
        }
        return Math.max(free, 0);
    }

    public OperationLog log(PmsOrderInfo order, String userId, String type, String desc) {
        OperationLog log = new OperationLog();
        User u = userId == null ? null : user(userId);
        log.OperatingID = nextId();
        log.AppName = "aPhone";
        log.ClientIP = "127.0.0.1";
        log.ServerIP = "127.0.0.1";
        log.OperatingType = type;
        log.OperatingDesc = desc;
        log.PMSUserID = userId;
        log.PmsUserTrueName = u == null ? "" : u.RealName;
        log.CreateTime = new java.sql.Date(System.currentTimeMillis());
        log.OrderNO = order.OrderNumber;
        log.PmsOrderID = order.PmsOrderId;
        operationLogs.add(log);
        return log;
    }
}
