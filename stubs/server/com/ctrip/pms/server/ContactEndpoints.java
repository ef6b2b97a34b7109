/*
 * Stand-in part of the PMS back-end replacement: guest history (made from the orders), saved contacts, SMS to guests
 * (into the outbox) and its send log, and the caller-id list.
 */
package com.ctrip.pms.server;

import com.ctrip.pms.common.api.model.CallInfo;
import com.ctrip.pms.common.api.model.ContactInfo;
import com.ctrip.pms.common.api.model.OrderInfo;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.SMSLog;
import com.ctrip.pms.common.api.model.SMSTemplate;
import com.ctrip.pms.common.api.request.AddOrUpdateContactRequest;
import com.ctrip.pms.common.api.request.GetCallInfoRequest;
import com.ctrip.pms.common.api.request.GetContactDetailRequest;
import com.ctrip.pms.common.api.request.GetLogRequest;
import com.ctrip.pms.common.api.request.GetPmsOrderRequest;
import com.ctrip.pms.common.api.request.RemoveContactDetailRequest;
import com.ctrip.pms.common.api.request.SearchContactOrGuestHistoryRequest;
import com.ctrip.pms.common.api.request.SendMessageToContactRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetCallInfoResponse;
import com.ctrip.pms.common.api.response.GetContactDetailResponse;
import com.ctrip.pms.common.api.response.GetGuestOrdersResponse;
import com.ctrip.pms.common.api.response.GetTemplateLogResponse;
import com.ctrip.pms.common.api.response.GetTemplateResponse;
import com.ctrip.pms.common.api.response.SearchContactResponse;
import com.ctrip.pms.common.api.response.SearchGuestHistoryResponse;
import com.ctrip.pms.server.PmsServer.Call;
import com.ctrip.pms.server.PmsServer.Handler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.ctrip.pms.server.PmsServer.fail;

public class ContactEndpoints {

    public static void register(PmsServer server) {
        server.route("SearchGuestHistory", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                SearchContactOrGuestHistoryRequest req = c.read(SearchContactOrGuestHistoryRequest.class);
                List<ContactInfo> all = guests(c.store, c.hotelId(req.HotelId), req.CheckInDate, req.OrderStatus);
                SearchGuestHistoryResponse res = new SearchGuestHistoryResponse();
                res.GuestDetailList = new ArrayList<ContactInfo>();
                long cursor = req.GuestId == null || req.GuestId.length() == 0 ? 0 : Long.parseLong(req.GuestId);
                int size = req.PageSize > 0 ? req.PageSize : 20;
                for (ContactInfo g : all) {
                    if (res.GuestDetailList.size() < size && (cursor == 0 || Long.parseLong(g.GuestId) < cursor)
                            && matches(g, req.SearchKeyword)) {
                        res.GuestDetailList.add(g);
                    }
                }
                return res;
            }
        });
        server.route("searchcontact", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                SearchContactOrGuestHistoryRequest req = c.read(SearchContactOrGuestHistoryRequest.class);
                String hotelId = c.hotelId(req.HotelId);
                SearchContactResponse res = new SearchContactResponse();
                res.ContactList = new ArrayList<ContactInfo>();
                int size = req.PageSize > 0 ? req.PageSize : 30;
                int skip = req.PageIndex > 1 ? (req.PageIndex - 1) * size : 0;
                for (Store.Contact contact : c.store.Contacts) {
                    if (contact.HotelId.equals(hotelId) && matches(contact, req.SearchKeyword) && skip-- <= 0
                            && res.ContactList.size() < size) {
                        res.ContactList.add(contact);
                    }
                }
                return res;
            }
        });
        server.route("getcontactdetail", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetContactDetailRequest req = c.read(GetContactDetailRequest.class);
                GetContactDetailResponse res = new GetContactDetailResponse();
                res.GuestDetailDto = person(c.store, c.hotelId(req.HotelId), req.GuestId);
                if (res.GuestDetailDto != null && res.GuestDetailDto.Birthday == null) {
                    // no birthday: the back-end's empty date, which the app leaves blank (year <= 1900)
                    res.GuestDetailDto.Birthday = new GregorianCalendar(1900, 0, 1).getTime();
                }
                return res.GuestDetailDto == null ? fail(res, "NotFound", "联系人不存在") : res;
            }
        });
        server.route("getguestorders", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetPmsOrderRequest req = c.read(GetPmsOrderRequest.class);
                String hotelId = c.hotelId(req.HotelId);
                ContactInfo person = person(c.store, hotelId, req.GuestId);
                GetGuestOrdersResponse res = new GetGuestOrdersResponse();
                if (person == null) {
                    return fail(res, "NotFound", "客人不存在");
                }
                res.OrderList = new ArrayList<OrderInfo>();
                for (PmsOrderInfo o : byCheckIn(c.store.orders(hotelId, null))) {
                    if (key(o.Contact).equals(key(person))) {
                        res.OrderList.add(OrderEndpoints.row(c.store, o));
                    }
                }
                return res;
            }
        });
        server.route("addcontactdetail", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                AddOrUpdateContactRequest req = c.read(AddOrUpdateContactRequest.class);
                Store.Contact contact = new Store.Contact();
                contact.HotelId = c.hotelId(req.HotelId);
                contact.GuestId = c.store.nextId();
                copy(req.GuestDetailDto, contact);
                c.store.Contacts.add(contact);
                return new BaseResponse();
            }
        });
        server.route("updatecontactdetail", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                AddOrUpdateContactRequest req = c.read(AddOrUpdateContactRequest.class);
                Store.Contact contact = c.store.contact(c.hotelId(req.HotelId), req.GuestDetailDto.GuestId);
                if (contact == null) {
                    return fail(new BaseResponse(), "NotFound", "联系人不存在");
                }
                copy(req.GuestDetailDto, contact);
                return new BaseResponse();
            }
        });
        server.route("removecontactdetail", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                RemoveContactDetailRequest req = c.read(RemoveContactDetailRequest.class);
                Store.Contact contact = c.store.contact(c.hotelId(req.HotelId), req.GuestId);
                if (contact == null) {
                    return fail(new BaseResponse(), "NotFound", "联系人不存在");
                }
                c.store.Contacts.remove(contact);
                return new BaseResponse();
            }
        });
        server.route("gettemplate", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) {
                GetTemplateResponse res = new GetTemplateResponse();
                res.TemplateList = new ArrayList<SMSTemplate>(c.store.SmsTemplates);
                return res;
            }
        });
        server.route("SendMessageToContact", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                SendMessageToContactRequest req = c.read(SendMessageToContactRequest.class);
                String hotelId = c.hotelId(req.HotelId);
                ContactInfo person = person(c.store, hotelId, req.GuestId);
                String mobile = person == null ? null : mobile(person);
                if (mobile == null) {
                    return fail(new BaseResponse(), "NoMobile", "该客人没有手机号");
                }
                if (req.Content == null || req.Content.trim().length() == 0) {
                    return fail(new BaseResponse(), "NoContent", "短信内容不能为空");
                }
                c.store.sendSms(mobile, req.Content);
                SMSLog log = new SMSLog();
                log.TemplateSendDetailID = c.store.nextId();
                log.HotelID = hotelId;
                log.TemplateID = req.TemplateId;
                log.ClientName = person.Name;
                log.Content = req.Content;
                log.PmsUserId = req.PmsUserId != null ? req.PmsUserId : c.session.UserId;
                log.PmsOrderId = req.PmsOrderId;
                log.Device = mobile;
                log.PlanSendDateTime = new Date();
                log.SendStatus = "S";
                c.store.smsLog.add(log);
                return new BaseResponse();
            }
        });
        server.route("gettemplatesenddetail", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetLogRequest req = c.read(GetLogRequest.class);
                String hotelId = c.hotelId(req.HotelId);
                long cursor = empty(req.TemplateSendDetailId) ? 0 : Long.parseLong(req.TemplateSendDetailId);
                int size = req.PageSize > 0 ? req.PageSize : 20;
                GetTemplateLogResponse res = new GetTemplateLogResponse();
                res.TemplateSendDetailList = new ArrayList<SMSLog>();
                for (int i = c.store.smsLog.size() - 1; i >= 0 && res.TemplateSendDetailList.size() < size; i--) {
                    SMSLog log = c.store.smsLog.get(i);
                    if (log.HotelID.equals(hotelId)
                            && (cursor == 0 || Long.parseLong(log.TemplateSendDetailID) < cursor)
                            && (empty(req.MobileNumber) || req.MobileNumber.equals(log.Device))
                            && (empty(req.PmsOrderId) || req.PmsOrderId.equals(log.PmsOrderId))
                            && (req.StartDate == null || !log.PlanSendDateTime.before(day(req.StartDate, 0)))
                            && (req.EndDate == null || log.PlanSendDateTime.before(day(req.EndDate, 1)))) {
                        res.TemplateSendDetailList.add(log);
                    }
                }
                return res;
            }
        });
        server.route("GetCallInfo", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetCallInfoRequest req = c.read(GetCallInfoRequest.class);
                String hotelId = c.hotelId(req.HotelId);
                long cursor = req.IsInit || empty(req.LastUpdateTime) ? -1 : Long.parseLong(req.LastUpdateTime);
                long last = Math.max(cursor, 0);
                GetCallInfoResponse res = new GetCallInfoResponse();
                res.CallInfo = new ArrayList<CallInfo>();
                for (Store.Contact contact : c.store.Contacts) {
                    if (contact.HotelId.equals(hotelId) && contact.Changed > cursor && mobile(contact) != null) {
                        CallInfo info = new CallInfo();
                        info.id = Long.parseLong(contact.GuestId);
                        info.ContactName = contact.Name;
                        info.ContactPhone = mobile(contact);
                        info.CheckOut = "";
                        for (PmsOrderInfo o : byCheckIn(c.store.orders(hotelId, null))) {
                            if (key(o.Contact).equals(key(contact)) && o.CheckOutDate != null) {
                                info.CheckOut = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(o.CheckOutDate);
                                break;
                            }
                        }
                        res.CallInfo.add(info);
                    }
                    last = Math.max(last, contact.Changed);
                }
                res.DataChangeLastTime = String.valueOf(last);
                return res;
            }
        });
    }

    /** Guests of the hotel, one per order contact (by mobile, else name), newest id first; GuestId = first order's id. */
    static List<ContactInfo> guests(Store store, String hotelId, Date date, String statuses) {
        Map<String, ContactInfo> guests = new LinkedHashMap<String, ContactInfo>();
        for (PmsOrderInfo o : byCheckIn(store.orders(hotelId, null))) {
            if (o.Contact == null || empty(o.Contact.Name)) {
                continue;
            }
            boolean onDate = date == null || (o.CheckInDate != null && !date.before(day(o.CheckInDate, 0))
                    && date.before(o.CheckOutDate.after(day(o.CheckInDate, 1)) ? o.CheckOutDate : day(o.CheckInDate, 1)));
            boolean inStatus = empty(statuses) || ("," + statuses + ",").contains("," + o.OrderStatus + ",");
            String key = key(o.Contact);
            ContactInfo g = guests.get(key);
            if (g == null && onDate && inStatus) {
                g = new ContactInfo();
                g.GuestId = o.PmsOrderId;
                g.Name = o.Contact.Name;
                g.MobilePhone = o.Contact.MobilePhone;
                g.Phone = o.Contact.Phone != null ? o.Contact.Phone : o.Contact.MobilePhone;
                g.IDCard = o.Contact.IDCard;
                g.CardType = o.Contact.CardType;
                g.GuestType = "G";
                g.OrderStatusDesc = statusDesc(o.OrderStatus);
                guests.put(key, g);
            }
            if (g != null && Long.parseLong(o.PmsOrderId) < Long.parseLong(g.GuestId)) {
                g.GuestId = o.PmsOrderId;
            }
        }
        List<ContactInfo> list = new ArrayList<ContactInfo>(guests.values());
        Collections.sort(list, new Comparator<ContactInfo>() {
            @Override
            public int compare(ContactInfo a, ContactInfo b) {
                return Long.valueOf(b.GuestId).compareTo(Long.valueOf(a.GuestId));
            }
        });
        return list;
    }

    /** A saved contact or an order guest of the hotel by id. */
    static ContactInfo person(Store store, String hotelId, String guestId) {
        Store.Contact contact = guestId == null ? null : store.contact(hotelId, guestId);
        if (contact != null) {
            return contact;
        }
        for (ContactInfo g : guests(store, hotelId, null, null)) {
            if (g.GuestId.equals(guestId)) {
                return g;
            }
        }
        return null;
    }

    static String mobile(ContactInfo p) {
        return !empty(p.MobilePhone) ? p.MobilePhone : (!empty(p.Phone) ? p.Phone : null);
    }

    static String key(ContactInfo p) {
        String mobile = p == null ? null : mobile(p);
        return mobile != null ? mobile : (p == null || p.Name == null ? "" : p.Name);
    }

    /** Orders, latest check-in first. */
    static List<PmsOrderInfo> byCheckIn(List<PmsOrderInfo> orders) {
        Collections.sort(orders, new Comparator<PmsOrderInfo>() {
            @Override
            public int compare(PmsOrderInfo a, PmsOrderInfo b) {
                return b.CheckInDate.compareTo(a.CheckInDate);
            }
        });
        return orders;
    }

    static String statusDesc(String status) {
        if ("NEW".equals(status)) {
            return "未确认";
        } else if ("RCV".equals(status) || "INI".equals(status)) {
            return "已预订";
        } else if ("CKN".equals(status) || "PCI".equals(status)) {
            return "已入住";
        } else if ("CKO".equals(status)) {
            return "已离店";
        } else if ("NOS".equals(status)) {
            return "未到";
        } else if ("RJC".equals(status)) {
            return "已拒绝";
        }
        return "已取消";
    }

    static boolean empty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Midnight of the date plus days. */
    static Date day(Date date, int plusDays) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DATE, plusDays);
        return cal.getTime();
    }

    private static boolean matches(ContactInfo p, String keyword) {
        if (empty(keyword)) {
            return true;
        }
        String k = keyword.trim().toLowerCase(Locale.US);
        return (p.Name != null && p.Name.toLowerCase(Locale.US).contains(k))
                || (p.MobilePhone != null && p.MobilePhone.contains(k)) || (p.Phone != null && p.Phone.contains(k));
    }

    private static void copy(ContactInfo from, Store.Contact to) {
        to.GuestType = "C";
        to.Name = from.Name;
        to.Phone = from.Phone;
        to.MobilePhone = from.MobilePhone != null ? from.MobilePhone : from.Phone;
        to.Phone = to.MobilePhone;
        to.TelePhone = from.TelePhone;
        to.IDCard = from.IDCard;
        to.CardType = from.CardType;
        to.Email = from.Email;
        to.Company = from.Company;
        to.Title = from.Title;
        to.Address = from.Address;
        to.Birthday = from.Birthday;
        to.Remark = from.Remark;
        to.CityName = from.CityName;
        to.Changed = System.currentTimeMillis();
    }
}
