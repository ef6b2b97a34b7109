/*
 * Stand-in part of the PMS back-end replacement: start-up, login and password-reset operations.
 */
package com.ctrip.pms.server;

import com.ctrip.pms.common.api.model.HotelInfo;
import com.ctrip.pms.common.api.model.VersionInfo;
import com.ctrip.pms.common.api.request.CheckAppUpgradeInfoRequest;
import com.ctrip.pms.common.api.request.CreateCaptchaRequest;
import com.ctrip.pms.common.api.request.GetResetCheckcodeRequest;
import com.ctrip.pms.common.api.request.LogonRequest;
import com.ctrip.pms.common.api.request.ResetPasswordRequest;
import com.ctrip.pms.common.api.request.RiskCheckRequest;
import com.ctrip.pms.common.api.request.VerifyCheckcodeRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetResetCheckcodeResponse;
import com.ctrip.pms.common.api.response.GetVerifyCodeResponse;
import com.ctrip.pms.common.api.response.LogonResponse;
import com.ctrip.pms.common.api.response.RiskCheckResponse;
import com.ctrip.pms.server.PmsServer.Call;
import com.ctrip.pms.server.PmsServer.Handler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Locale;

import javax.imageio.ImageIO;

import static com.ctrip.pms.server.PmsServer.fail;

public class LoginEndpoints {

    public static void register(final PmsServer server) {
        server.route("CheckAppUpgrade", true, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                c.read(CheckAppUpgradeInfoRequest.class);
                VersionInfo res = new VersionInfo();
                res.VersionCode = c.store.AppVersion.VersionCode;
                res.VersionName = c.store.AppVersion.VersionName;
                res.Desc = c.store.AppVersion.Desc;
                res.AppUrl = server.url() + "/pmsmobileapi/app/" + res.VersionName + ".apk";
                // the package on offer, for UpdateManager.downloadPackage: a few bytes naming its version
                final String version = res.VersionName;
                server.route(res.AppUrl.substring(server.url().length()), true, new Handler() {
                    @Override
                    public BaseResponse handle(Call c) {
                        c.file = ("PMS " + version + ".apk").getBytes(StandardCharsets.UTF_8);
                        return new BaseResponse();
                    }
                });
                res.ForceUpgrade = "F";
                return res;
            }
        });
        server.route("RiskCheck", true, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                RiskCheckRequest req = c.read(RiskCheckRequest.class);
                RiskCheckResponse res = new RiskCheckResponse();
                res.CheckResult = RiskCheckResponse.RESULT_PASS;
                if (req.LoginName != null && c.store.failures(req.LoginName) >= Store.CAPTCHA_AFTER_FAILURES) {
                    captcha(c.store, res, 4);
                }
                return res;
            }
        });
        server.route("CreateCaptcha", true, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                RiskCheckResponse res = new RiskCheckResponse();
                captcha(c.store, res, c.read(CreateCaptchaRequest.class).CaptchaLength);
                return res;
            }
        });
        server.route("logon", true, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                LogonRequest req = c.read(LogonRequest.class);
                String name = PmsCrypto.decrypt(req.UserName);
                String password = new String(Base64.getDecoder().decode(PmsCrypto.decrypt(req.Password)), StandardCharsets.UTF_8);
                LogonResponse res = new LogonResponse();
                if (c.store.failures(name) >= Store.CAPTCHA_AFTER_FAILURES && !c.store.checkCaptcha(req.CaptchaID, req.Captcha, true)) {
                    c.store.loginFailed(name);
                    return fail(res, "CaptchaError", "验证码错误");
                }
                Store.User user = c.store.userByLogin(name);
                if (user == null || !user.Password.equals(password)) {
                    c.store.loginFailed(name);
                    return fail(res, "LogonFailed", "用户名或密码错误");
                }
                c.store.failedLogins.remove(name.toLowerCase(Locale.US));
                Store.Session session = c.store.newSession(user, user.CurrentHotelId);
                c.setCookie(session);
                res.UserId = user.PmsUserId;
                res.token = user.SrmToken;
                res.UserName = user.RealName;
                res.IsParentUser = user.IsParentUser;
                res.Roles = new ArrayList<String>(user.Roles);
                res.HotelId = user.CurrentHotelId;
                res.HotelName = c.store.hotel(user.CurrentHotelId).HotelName;
                res.HotelList = new ArrayList<HotelInfo>();
                for (String hotelId : user.HotelIds) {
                    res.HotelList.add(hotelInfo(c.store, hotelId));
                }
                return res;
            }
        });
        server.route("logoff", true, new Handler() {
            @Override
            public BaseResponse handle(Call c) {
                if (c.session != null) {
                    c.store.sessions.remove(c.session.Token);
                }
                return new BaseResponse();
            }
        });
        server.route("SendResetPasswordVerifyCode", true, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetResetCheckcodeRequest req = c.read(GetResetCheckcodeRequest.class);
                GetResetCheckcodeResponse res = new GetResetCheckcodeResponse();
                if (!c.store.checkCaptcha(req.CaptchaID, req.Captcha, false)) {
                    return fail(res, "CaptchaError", "图片验证码错误");
                }
                Store.User user = c.store.userByMobile(req.Mobile);
                if (user == null) {
                    return fail(res, "MobileNotBound", "该手机号未绑定账号");
                }
                Store.VerifyCode code = c.store.newVerifyCode(user, req.Mobile);
                c.store.sendSms(req.Mobile, "您的验证码是" + code.Code + "，用于重置密码。");
                res.UserVerifyCodeId = code.UserVerifyCodeId;
                return res;
            }
        });
        server.route("CheckVerifyCode", true, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                VerifyCheckcodeRequest req = c.read(VerifyCheckcodeRequest.class);
                GetVerifyCodeResponse res = new GetVerifyCodeResponse();
                Store.VerifyCode code = c.store.verifyCode(req.UserVerifyCodeId, req.VerifyCode);
                if (code == null) {
                    return fail(res, "VerifyCodeError", "验证码不正确");
                }
                res.UserVerifyCode = res.new UserVerifyCodeClass();
                res.UserVerifyCode.UserVerifyCodeId = code.UserVerifyCodeId;
                res.UserVerifyCode.PmsUserId = code.PmsUserId;
                res.UserVerifyCode.VerifyCode = code.Code;
                res.UserVerifyCode.Device = code.Mobile;
                return res;
            }
        });
        server.route("ResetPassword", true, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                ResetPasswordRequest req = c.read(ResetPasswordRequest.class);
                Store.VerifyCode code = c.store.verifyCode(req.UserVerifyCodeId, req.VerifyCode);
                if (code == null || !code.PmsUserId.equals(req.PmsUserId)) {
                    return fail(new BaseResponse(), "VerifyCodeError", "验证码不正确");
                }
                code.Used = true;
                c.store.user(code.PmsUserId).Password = new String(Base64.getDecoder().decode(req.Password), StandardCharsets.UTF_8);
                return new BaseResponse();
            }
        });
    }

    public static HotelInfo hotelInfo(Store store, String hotelId) {
        Store.Hotel h = store.hotel(hotelId);
        HotelInfo info = new HotelInfo();
        info.HotelId = h.HotelId;
        info.HotelName = h.HotelName;
        info.Address = h.Address;
        info.ContactTel = h.ContactTel;
        info.Contacts = h.Contacts;
        info.CityId = h.CityId;
        info.NewOrderCount = String.valueOf(store.orders(hotelId, "NEW").size());
        return info;
    }

    /** A new captcha: its id and a PNG whose stripes are drawn from its digits. */
    private static void captcha(Store store, RiskCheckResponse res, int length) throws Exception {
        res.CaptchaID = store.newCaptcha(length);
        String text = store.captchas.get(res.CaptchaID);
        res.Display = true;
        res.CheckResult = text.length() > 4 ? RiskCheckResponse.RESULT_6_CHARS : RiskCheckResponse.RESULT_4_CHARS;
        BufferedImage image = new BufferedImage(16 * text.length(), 24, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            int grey = 25 * (text.charAt(x / 16) - '0');
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, (grey << 16) | (grey << 8) | grey);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        res.CaptchaImage = Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
