/*
 * Stand-in part of the PMS back-end replacement: the account (name, bound mobile), per-device options, feedback and
 * the message centre's reminders.
 */
package com.ctrip.pms.server;

import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.request.AddQuestionRequest;
import com.ctrip.pms.common.api.request.BindUserMobileRequest;
import com.ctrip.pms.common.api.request.GetClocksRequest;
import com.ctrip.pms.common.api.request.GetDeviceOptionRequest;
import com.ctrip.pms.common.api.request.ModifyDeviceOptionRequest;
import com.ctrip.pms.common.api.request.ModifyRealNameRequest;
import com.ctrip.pms.common.api.request.SendVerifyMobileMessageRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetClocksResponse;
import com.ctrip.pms.common.api.response.GetDeviceOptionResponse;
import com.ctrip.pms.common.api.response.ModifyRealNameResponse;
import com.ctrip.pms.common.api.response.SendVerifyMobileMessageResponse;
import com.ctrip.pms.server.PmsServer.Call;
import com.ctrip.pms.server.PmsServer.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static com.ctrip.pms.server.ContactEndpoints.empty;
import static com.ctrip.pms.server.PmsServer.fail;

public class AccountEndpoints {

    /** Options a device has before it changes any; all on. */
    static final String[] OPTION_KEYS = {"EnableOrderPush", "EnableReviewPush", "EnableDesktopClockPush",
            "EnableSystemClockPush", "EnablePlanarRoomStatus"};

    public static void register(PmsServer server) {
        server.route("ModifyRealName", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                ModifyRealNameRequest req = c.read(ModifyRealNameRequest.class);
                ModifyRealNameResponse res = new ModifyRealNameResponse();
                if (empty(req.RealName)) {
                    return fail(res, "EmptyName", "姓名不能为空");
                }
                c.store.user(c.session.UserId).RealName = req.RealName.trim();
                res.result = true;
                return res;
            }
        });
        server.route("SendVerifyMobileMessage", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                SendVerifyMobileMessageRequest req = c.read(SendVerifyMobileMessageRequest.class);
                SendVerifyMobileMessageResponse res = new SendVerifyMobileMessageResponse();
                if (req.Mobile == null || !req.Mobile.matches("1\\d{10}")) {
                    return fail(res, "MobileError", "手机号格式不正确");
                }
                Store.VerifyCode code = c.store.newVerifyCode(c.store.user(c.session.UserId), req.Mobile);
                c.store.sendSms(req.Mobile, "您的验证码是" + code.Code + "，用于绑定手机。");
                res.UserVerifyCodeId = code.UserVerifyCodeId;
                return res;
            }
        });
        server.route("BindUserMobile", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                BindUserMobileRequest req = c.read(BindUserMobileRequest.class);
                Store.VerifyCode code = c.store.verifyCode(req.UserVerifyCodeId, req.Captcha);
                if (code == null || !code.PmsUserId.equals(c.session.UserId) || !code.Mobile.equals(req.Mobile)) {
                    return fail(new BaseResponse(), "VerifyCodeError", "验证码不正确");
                }
                code.Used = true;
                c.store.user(c.session.UserId).VerifiedMobile = req.Mobile;
                return new BaseResponse();
            }
        });
        server.route("GetDeviceOption", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetDeviceOptionRequest req = c.read(GetDeviceOptionRequest.class);
                String hotelId = c.hotelId(req.HotelId);
                GetDeviceOptionResponse res = new GetDeviceOptionResponse();
                res.DeviceOptions = new ArrayList<GetDeviceOptionResponse.DeviceOptionClass>();
                for (String key : OPTION_KEYS) {
                    Store.DeviceOption o = option(c.store, c.session.UserId, req.DeviceAccount, key);
                    GetDeviceOptionResponse.DeviceOptionClass item = res.new DeviceOptionClass();
                    item.DeviceOptionID = o == null ? "0" : o.DeviceOptionID;
                    item.DeviceAccount = req.DeviceAccount;
                    item.DeviceType = req.DeviceType;
                    item.OptionKey = key;
                    item.OptionValue = o == null ? "T" : o.OptionValue;
                    item.HotelID = hotelId;
                    item.PmsUserId = c.session.UserId;
                    res.DeviceOptions.add(item);
                }
                res.EnableOrderPush = res.DeviceOptions.get(0).OptionValue;
                res.EnableReviewPush = res.DeviceOptions.get(1).OptionValue;
                res.EnableDesktopClockPush = res.DeviceOptions.get(2).OptionValue;
                res.EnableSystemClockPush = res.DeviceOptions.get(3).OptionValue;
                String mobile = c.store.user(c.session.UserId).VerifiedMobile;
                res.VerifiedMobile = mobile != null ? mobile : "";
                return res;
            }
        });
        server.route("ModifyDeviceOption", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                ModifyDeviceOptionRequest req = c.read(ModifyDeviceOptionRequest.class);
                if (empty(req.OptionKey) || !("T".equals(req.OptionValue) || "F".equals(req.OptionValue))) {
                    return fail(new BaseResponse(), "OptionError", "设置项不正确");
                }
                Store.DeviceOption o = option(c.store, c.session.UserId, req.DeviceAccount, req.OptionKey);
                if (o == null) {
                    o = new Store.DeviceOption();
                    o.DeviceOptionID = c.store.nextId();
                    o.PmsUserId = c.session.UserId;
                    o.HotelId = c.hotelId(req.HotelId);
                    o.DeviceType = req.DeviceType;
                    o.DeviceAccount = req.DeviceAccount;
                    o.OptionKey = req.OptionKey;
                    c.store.deviceOptions.add(o);
                }
                o.OptionValue = req.OptionValue;
                return new BaseResponse();
            }
        });
        server.route("AddQuestion", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                AddQuestionRequest req = c.read(AddQuestionRequest.class);
                if (empty(req.QuestionContent)) {
                    return fail(new BaseResponse(), "EmptyContent", "反馈内容不能为空");
                }
                Store.Question q = new Store.Question();
                q.HotelId = c.hotelId(req.HotelId);
                q.PmsUserId = c.session.UserId;
                q.QuestionContent = req.QuestionContent;
                q.CreateTime = new Date();
                c.store.questions.add(q);
                return new BaseResponse();
            }
        });
        server.route("GetClocks", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetClocksRequest req = c.read(GetClocksRequest.class);
                String hotelId = c.hotelId(req.HotelId);
                List<GetClocksResponse.Clock> all = new ArrayList<GetClocksResponse.Clock>();
                for (GetClocksResponse.Clock clock : c.store.Notices) {
                    if (hotelId.equals(clock.HotelId)) {
                        all.add(clock);
                    }
                }
                for (PmsOrderInfo o : c.store.orders(hotelId, null)) {
                    all.addAll(o.OrderReminds);
                }
                Collections.sort(all, new Comparator<GetClocksResponse.Clock>() {
                    @Override
                    public int compare(GetClocksResponse.Clock a, GetClocksResponse.Clock b) {
                        return Long.valueOf(number(b.ClockId)).compareTo(number(a.ClockId));
                    }
                });
                long cursor = number(req.StartClockId);
                int size = number(req.pageSize) > 0 ? (int) number(req.pageSize) : 10;
                GetClocksResponse res = new GetClocksResponse();
                res.Clocks = new ArrayList<GetClocksResponse.Clock>();
                for (GetClocksResponse.Clock clock : all) {
                    if (res.Clocks.size() < size && clock.ClockTime != null && number(clock.ClockId) > 0
                            && (cursor == 0 || number(clock.ClockId) < cursor)) {
                        res.Clocks.add(clock);
                    }
                }
                return res;
            }
        });
    }

    private static Store.DeviceOption option(Store store, String userId, String account, String key) {
        for (Store.DeviceOption o : store.deviceOptions) {
            if (o.PmsUserId.equals(userId) && o.OptionKey.equals(key)
                    && (o.DeviceAccount == null ? account == null : o.DeviceAccount.equals(account))) {
                return o;
            }
        }
        return null;
    }

    static long number(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
