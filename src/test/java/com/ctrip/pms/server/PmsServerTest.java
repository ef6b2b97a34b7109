package com.ctrip.pms.server;

import com.ctrip.pms.common.api.request.CreateCaptchaRequest;
import com.ctrip.pms.common.api.request.GetResetCheckcodeRequest;
import com.ctrip.pms.common.api.request.LogoffRequest;
import com.ctrip.pms.common.api.request.LogonRequest;
import com.ctrip.pms.common.api.request.ResetPasswordRequest;
import com.ctrip.pms.common.api.request.RiskCheckRequest;
import com.ctrip.pms.common.api.request.VerifyCheckcodeRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetResetCheckcodeResponse;
import com.ctrip.pms.common.api.response.GetVerifyCodeResponse;
import com.ctrip.pms.common.api.response.LogonResponse;
import com.ctrip.pms.common.api.response.RiskCheckResponse;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PmsServerTest {

    private PmsServer server;
    private String setCookie;

    @Before
    public void setUp() throws Exception {
        server = PmsServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wrongPasswordIsRefusedAndLeadsToCaptcha() throws Exception {
        for (int i = 0; i < Store.CAPTCHA_AFTER_FAILURES; i++) {
            assertFalse(logon("front", "wrong", null, null).isSuccess());
        }
        RiskCheckRequest check = new RiskCheckRequest();
        check.LoginName = "front";
        RiskCheckResponse risk = post("RiskCheck", check, null, RiskCheckResponse.class);
        assertTrue(risk.Display);
        assertFalse(logon("front", "123456", null, null).isSuccess());

        risk = post("RiskCheck", check, null, RiskCheckResponse.class);
        LogonResponse ok = logon("front", "123456", risk.CaptchaID, server.store.captchas.get(risk.CaptchaID));
        assertTrue(ok.isSuccess());
        assertNull(ok.token);
    }

    @Test
    public void sessionCookieFromLogonIsNeededUntilLogoff() throws Exception {
        server.route("whoami", false, new PmsServer.Handler() {
            @Override
            public BaseResponse handle(PmsServer.Call c) {
                LogonResponse res = new LogonResponse();
                res.UserId = c.session.UserId;
                return res;
            }
        });
        assertTrue(logon("FRONT", "123456", null, null).isSuccess());
        String cookie = setCookie;
        assertTrue(cookie.matches("\\.ASPXMOBILEAPIFORMSAUTH=[A-Za-z0-9]+; path=/; HttpOnly"));

        assertEquals("1001", post("WhoAmI", new Object(), cookie, LogonResponse.class).UserId);
        assertTrue(post("WhoAmI", new Object(), null, BaseResponse.class).isSessionExpired());
        assertTrue(post("WhoAmI", new Object(), "{\"x\":\"y\"}", BaseResponse.class).isSessionExpired());

        assertTrue(post("logoff", new LogoffRequest(), cookie, BaseResponse.class).isSuccess());
        assertTrue(post("WhoAmI", new Object(), cookie, BaseResponse.class).isSessionExpired());
    }

    @Test
    public void resetCodeWorksOnce() throws Exception {
        CreateCaptchaRequest captchaReq = new CreateCaptchaRequest();
        captchaReq.CaptchaLength = 4;
        RiskCheckResponse captcha = post("CreateCaptcha", captchaReq, null, RiskCheckResponse.class);
        GetResetCheckcodeRequest send = new GetResetCheckcodeRequest();
        send.Mobile = "13800138000";
        send.CaptchaID = captcha.CaptchaID;
        send.Captcha = server.store.captchas.get(captcha.CaptchaID);
        GetResetCheckcodeResponse sent = post("SendResetPasswordVerifyCode", send, null, GetResetCheckcodeResponse.class);
        Store.Sms sms = server.store.outbox.get(server.store.outbox.size() - 1);
        assertEquals("13800138000", sms.Mobile);

        VerifyCheckcodeRequest verify = new VerifyCheckcodeRequest();
        verify.UserVerifyCodeId = sent.UserVerifyCodeId;
        verify.VerifyCode = sms.Content.replaceAll("\\D", "");
        GetVerifyCodeResponse verified = post("CheckVerifyCode", verify, null, GetVerifyCodeResponse.class);

        ResetPasswordRequest reset = new ResetPasswordRequest();
        reset.UserVerifyCodeId = sent.UserVerifyCodeId;
        reset.VerifyCode = verify.VerifyCode;
        reset.PmsUserId = verified.UserVerifyCode.PmsUserId;
        reset.Password = Base64.getEncoder().encodeToString("newpass1".getBytes(StandardCharsets.UTF_8));
        assertTrue(post("ResetPassword", reset, null, BaseResponse.class).isSuccess());
        assertFalse(post("ResetPassword", reset, null, BaseResponse.class).isSuccess());
        assertTrue(logon("front", "newpass1", null, null).isSuccess());
    }

    private LogonResponse logon(String name, String password, String captchaId, String captcha) throws Exception {
        LogonRequest req = new LogonRequest();
        req.UserName = PmsCrypto.encrypt(name);
        req.Password = PmsCrypto.encrypt(Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)));
        req.CaptchaID = captchaId;
        req.Captcha = captcha;
        req.UserType = "Pms";
        return post("logon", req, null, LogonResponse.class);
    }

    private <T> T post(String op, Object req, String cookie, Class<T> type) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.apiHost() + "/" + op).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; encoding=utf-8");
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        conn.getOutputStream().write(new Gson().toJson(req).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, conn.getResponseCode());
        setCookie = conn.getHeaderField("Set-Cookie");
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            body.write(b, 0, n);
        }
        return new Gson().fromJson(new String(body.toByteArray(), StandardCharsets.UTF_8), type);
    }
}
