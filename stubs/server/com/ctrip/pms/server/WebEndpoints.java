/*
 * Stand-in part of the PMS back-end replacement: access tokens, the web pages the app opens in a WebView (served here
 * as small HTML pages built from the store), and the WeChat message paths WechatApi posts to on its own hosts.
 */
package com.ctrip.pms.server;

import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.request.CreateTokenRequest;
import com.ctrip.pms.common.api.request.GetDistributionAlliancesUrlsRequest;
import com.ctrip.pms.common.api.request.GetRoomLockPwdRequest;
import com.ctrip.pms.common.api.request.WechatReceiveMsgRequest;
import com.ctrip.pms.common.api.request.WechatSetMarkRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.CreateTokenResponse;
import com.ctrip.pms.common.api.response.GetDistributionAlliancesUrlsResponse;
import com.ctrip.pms.common.api.response.GetReviewH5PageResponse;
import com.ctrip.pms.common.api.response.WechatReceiveMsgResponse;
import com.ctrip.pms.server.PmsServer.Call;
import com.ctrip.pms.server.PmsServer.Handler;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.ctrip.pms.server.ContactEndpoints.day;
import static com.ctrip.pms.server.PmsServer.fail;

public class WebEndpoints {

    public static final String PAGES = "/pmsmobileapi/h5/";
    /** WechatApi's paths on its production and test hosts. */
    static final String WECHAT_API = "/restapi/soa2/10581/";
    static final String WECHAT_CMS = "/Hotel-Supplier-WeChatCms/Controllers/Ashx/";
    static final String[] AGENT_PAGES = {"login", "home", "order", "commission"};

    public static void register(final PmsServer server) {
        server.route("CreateToken", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                CreateTokenRequest req = c.read(CreateTokenRequest.class);
                CreateTokenResponse res = new CreateTokenResponse();
                res.Token = c.store.newToken(c.session.UserId, c.hotelId(req.HotelId)).Token;
                return res;
            }
        });
        server.route("GetReviewH5Page", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetRoomLockPwdRequest req = c.read(GetRoomLockPwdRequest.class);
                GetReviewH5PageResponse res = new GetReviewH5PageResponse();
                res.Url = server.url() + PAGES + "review?hotelId=" + c.hotelId(req.HotelId);
                return res;
            }
        });
        server.route("GetDistributionAlliancesUrls", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetDistributionAlliancesUrlsRequest req = c.read(GetDistributionAlliancesUrlsRequest.class);
                GetDistributionAlliancesUrlsResponse res = new GetDistributionAlliancesUrlsResponse();
                Store.AccessToken token = c.store.token(req.Token);
                if (token == null || !token.HotelId.equals(c.hotelId(req.HotelId))) {
                    return fail(res, "InvalidToken", "令牌无效");
                }
                String base = server.url() + PAGES + "agent/";
                String query = "?token=" + URLEncoder.encode(token.Token, "UTF-8");
                res.LoginUrl = base + "login" + query;
                res.HomeAgentUrl = base + "home" + query;
                res.OrderAgentUrl = base + "order" + query;
                res.CommissionAgentUrl = base + "commission" + query;
                return res;
            }
        });
        server.route(PAGES + "review", true, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                Store.Hotel hotel = c.store.hotel(String.valueOf(param(c.query, "hotelId")));
                if (hotel == null) {
                    return page(c, "Reviews", "<p>Unknown hotel</p>");
                }
                StringBuilder body = new StringBuilder("<h1>" + hotel.HotelName + " reviews</h1><ul>");
                for (PmsOrderInfo o : c.store.orders(hotel.HotelId, "CKO")) {
                    body.append("<li>").append(o.Contact.Name).append(", stayed ").append(ymd(o.CheckInDate))
                            .append(": awaiting review</li>");
                }
                return page(c, "Reviews", body.append("</ul>").toString());
            }
        });
        for (final String name : AGENT_PAGES) {
            server.route(PAGES + "agent/" + name, true, new Handler() {
                @Override
                public BaseResponse handle(Call c) throws Exception {
                    return page(c, "Agent " + name, agentPage(c, name, c.store.token(param(c.query, "token"))));
                }
            });
        }
        Handler receive = new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                WechatReceiveMsgRequest req = c.read(WechatReceiveMsgRequest.class);
                WechatReceiveMsgResponse res = new WechatReceiveMsgResponse();
                Store.AccessToken token = c.store.token(req.Token);
                if (token == null) {
                    return fail(res, "InvalidToken", "令牌无效");
                }
                List<Store.WechatMessage> found = new ArrayList<Store.WechatMessage>();
                for (Store.WechatMessage m : c.store.WechatMessages) {
                    if (m.HotelId.equals(token.HotelId) && flag(req.IsReplied, m.IsReplied) && flag(req.IsMarkStar, m.IsMarkStar)
                            && (req.StartTime == null || !m.CreateTime.before(day(req.StartTime, 0)))
                            && (req.EndTime == null || m.CreateTime.before(day(req.EndTime, 0)))) {
                        found.add(m);
                    }
                }
                Collections.sort(found, new Comparator<Store.WechatMessage>() {
                    @Override
                    public int compare(Store.WechatMessage a, Store.WechatMessage b) {
                        return b.CreateTime.compareTo(a.CreateTime);
                    }
                });
                int size = req.PageSize > 0 ? req.PageSize : 10;
                int page = Math.max(1, req.PageIndex);
                res.WechatReceiveMsg = new ArrayList<WechatReceiveMsgResponse.WechatReceiveMsgModel>();
                for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
                    Store.WechatMessage m = found.get(i);
                    WechatReceiveMsgResponse.WechatReceiveMsgModel item = res.new WechatReceiveMsgModel();
                    item.ReceiveMsgID = m.ReceiveMsgID;
                    item.Nickname = m.Nickname;
                    item.Content = m.Content;
                    item.City = m.City;
                    item.Province = m.Province;
                    item.Country = m.Country;
                    item.Sex = m.Sex;
                    item.GroupName = m.GroupName;
                    item.Remark = m.Remark;
                    item.Headimgurl = "";
                    item.CreateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(m.CreateTime);
                    item.IsReplied = m.IsReplied;
                    item.IsMarkStar = m.IsMarkStar;
                    res.WechatReceiveMsg.add(item);
                }
                // the list stops paging once its page number reaches Total
                res.Total = String.valueOf((found.size() + size - 1) / size);
                res.Current = String.valueOf(page);
                return res;
            }
        };
        Handler mark = new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                WechatSetMarkRequest req = c.read(WechatSetMarkRequest.class);
                Store.WechatMessage m = message(c.store, c.store.token(req.Token), req.ReceiveMsgID);
                if (m == null) {
                    return fail(new BaseResponse(), "NotFound", "消息不存在");
                }
                m.IsMarkStar = !m.IsMarkStar;
                return new BaseResponse();
            }
        };
        Handler reply = new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                Map<String, String> form = form(c.body);
                Store.WechatMessage m = message(c.store, c.store.token(form.get("Token")), form.get("ReceiveMsgID"));
                String content = form.get("Content");
                if (m == null || content == null || content.trim().length() == 0) {
                    return fail(new BaseResponse(), "ReplyError", "回复失败");
                }
                m.IsReplied = true;
                m.Replies.add(content);
                return new BaseResponse();
            }
        };
        Handler upload = new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                Map<String, String> form = form(c.body);
                if (c.store.token(form.get("token")) == null || form.get("imgFile") == null) {
                    return fail(new BaseResponse(), "UploadError", "上传失败");
                }
                c.store.wechatUploads.add(form.get("imgFile"));
                return new BaseResponse();
            }
        };
        server.route(WECHAT_API + "WechatReceiveMsg", true, receive);
        server.route(WECHAT_API + "WechatReceiveMsg.json", true, receive);
        server.route(WECHAT_API + "WechatSetMark", true, mark);
        server.route(WECHAT_API + "WechatSetMark.json", true, mark);
        server.route(WECHAT_CMS + "ReplyMessage.ashx", true, reply);
        server.route(WECHAT_CMS + "AppUploadFile.ashx", true, upload);
    }

    private static String agentPage(Call c, String name, Store.AccessToken token) {
        if (token == null) {
            return "<p>Please sign in again: the token is not valid.</p>";
        }
        Store.Hotel hotel = c.store.hotel(token.HotelId);
        if ("login".equals(name)) {
            return "<h1>Welcome, " + c.store.user(token.UserId).RealName + "</h1><p>" + hotel.HotelName + "</p>";
        } else if ("home".equals(name)) {
            return "<h1>" + hotel.HotelName + "</h1><p>" + hotel.Address + ", " + hotel.ContactTel + "</p>";
        }
        StringBuilder body = new StringBuilder("<table>");
        float total = 0;
        for (PmsOrderInfo o : c.store.orders(hotel.HotelId, null)) {
            if (!"API".equals(o.OrderSource)) {
                continue;
            }
            float commission = 0;
            for (OrderDetail d : o.OrderDetails) {
                int nights = d.RateAmountDetail == null ? 1 : d.RateAmountDetail.split(",").length;
                commission += "PCT".equals(o.Channel.CommissionType)
                        ? d.RoomFee * o.Channel.CommissionValue / 100 : o.Channel.CommissionValue * nights;
            }
            total += commission;
            body.append("<tr><td>").append(o.ExtraOrderNo).append("</td><td>").append(o.Contact.Name).append("</td><td>")
                    .append("order".equals(name) ? o.OrderStatus : String.format(Locale.US, "%.2f", commission)).append("</td></tr>");
        }
        body.append("</table>");
        if ("commission".equals(name)) {
            body.append("<p>Total commission: ").append(String.format(Locale.US, "%.2f", total)).append("</p>");
        }
        return body.toString();
    }

    private static BaseResponse page(Call c, String title, String body) {
        c.html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
        return new BaseResponse();
    }

    private static Store.WechatMessage message(Store store, Store.AccessToken token, String id) {
        for (Store.WechatMessage m : store.WechatMessages) {
            if (token != null && m.HotelId.equals(token.HotelId) && m.ReceiveMsgID.equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** -1 = any, 0 = not set, 1 = set. */
    private static boolean flag(int wanted, boolean value) {
        return wanted < 0 || (wanted == 1) == value;
    }

    private static String param(String query, String name) throws Exception {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    /** The fields of a multipart/form-data body; a file part gives its file name. */
    static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<String, String>();
        int eol = body.indexOf("\r\n");
        if (eol <= 0) {
            return fields;
        }
        String boundary = body.substring(0, eol);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            int fileAt = headers.indexOf("filename=\"");
            String value = fileAt >= 0 ? headers.substring(fileAt + 10, headers.indexOf('"', fileAt + 10))
                    : part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            fields.put(name, value);
        }
        return fields;
    }

    private static String ymd(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
