/*
 * Stand-in part of the back-end replacement: the SRM (hybrid module) server's paths, answered with its
 * {"code","msg","data"} JSON. The app reaches them through R.string.SRM_BASE_URL / the srm_sf serverUrl setting.
 */
package com.ctrip.pms.server;

import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.server.PmsServer.Call;
import com.ctrip.pms.server.PmsServer.Handler;

import com.nornetec.android.srm.update.VersionDataResult;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SrmEndpoints {

    /** Where the module package is served; the seed's SrmModule.url. */
    public static final String PACKAGE = "/v2/m/api/version/package";

    public static void register(final PmsServer server) {
        // 找回密码: "T" = PMS account (reset through the app), "F" = SRM account (reset page)
        server.route("/c/api/kzt/isTransfer", true, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                Store.User user = c.store.userByLogin(form(c.body, "loginAccount"));
                return answer(c, user == null ? "" : user.SrmToken == null ? "T" : "F");
            }
        });
        // 凭 /logon 返回的 token 登录 SRM
        server.route("/v2/c/api/account/queryUserByToken", true, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                String token = form(c.body, "token");
                for (Store.User user : c.store.Users) {
                    if (user.SrmToken != null && user.SrmToken.equals(token)) {
                        java.util.Map<String, String> data = new java.util.LinkedHashMap<String, String>();
                        data.put("userId", user.PmsUserId);
                        data.put("userName", user.RealName);
                        return answer(c, data);
                    }
                }
                return answer(c, "1001", "登录已失效，请重新登录", null);
            }
        });
        // 资源包版本: the module on offer, its url made absolute (the package below)
        server.route("/v2/m/api/version/info", true, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                VersionDataResult offer = c.server.gson.fromJson(c.server.gson.toJson(c.store.SrmModule), VersionDataResult.class);
                offer.url = c.server.url() + offer.url;
                return answer(c, offer);
            }
        });
        // 资源包: srm_hy/preLoad.config naming "home", and that page
        server.route(PACKAGE, true, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                ZipOutputStream out = new ZipOutputStream(zip);
                out.putNextEntry(new ZipEntry("srm_hy/preLoad.config"));
                out.write("home".getBytes("UTF-8"));
                out.putNextEntry(new ZipEntry("srm_hy/html/home.html"));
                out.write(("<html><body>SRM " + c.store.SrmModule.moduleVersion + "</body></html>").getBytes("UTF-8"));
                out.close();
                c.file = zip.toByteArray();
                return new BaseResponse();
            }
        });
        // 推送消息跳转配置 (ConfigUtils)
        server.route("/v2/m/api/config/noticeConfig", true, new Handler() {
            @Override
            public BaseResponse handle(Call c) {
                return answer(c, c.store.SrmNoticeConfig);
            }
        });
    }

    static BaseResponse answer(Call c, Object data) {
        return answer(c, "0000", "success", data);
    }

    static BaseResponse answer(Call c, String code, String msg, Object data) {
        java.util.Map<String, Object> body = new java.util.LinkedHashMap<String, Object>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        c.html = c.server.gson.toJson(body);
        return new BaseResponse();
    }

    /** A field of a form-urlencoded body; names are compared trimmed (the app sends "loginAccount "). */
    static String form(String body, String name) throws Exception {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").trim().equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }
}
