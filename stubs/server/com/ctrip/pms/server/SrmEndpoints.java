/*
 * Stand-in part of the back-end replacement: the SRM (hybrid module) server's paths, answered with its
 * {"code","msg","data"} JSON. The app reaches them through R.string.SRM_BASE_URL / the srm_sf serverUrl setting.
 */
package com.ctrip.pms.server;

import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.server.PmsServer.Call;
import com.ctrip.pms.server.PmsServer.Handler;

import java.net.URLDecoder;

public class SrmEndpoints {

    public static void register(final PmsServer server) {
        // 找回密码: "T" = PMS account (reset through the app), "F" = SRM account (reset page)
        server.route("/c/api/kzt/isTransfer", true, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                Store.User user = c.store.userByLogin(form(c.body, "loginAccount"));
                return answer(c, user == null ? "" : user.SrmToken == null ? "T" : "F");
            }
        });
    }

    static BaseResponse answer(Call c, Object data) {
        java.util.Map<String, Object> body = new java.util.LinkedHashMap<String, Object>();
        body.put("code", "0000");
        body.put("msg", "success");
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
