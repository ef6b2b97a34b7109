/*
 * Stand-in part of the PMS back-end replacement: home screen, hotel list/switch, hotel info, adverts and grade.
 */
package com.ctrip.pms.server;

import com.ctrip.pms.common.api.model.HotelInfo;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.request.BaseRequest;
import com.ctrip.pms.common.api.request.GetBonusScoreRequest;
import com.ctrip.pms.common.api.request.GetHotelListRequest;
import com.ctrip.pms.common.api.request.GetHotelStatRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetBonusScoreResponse;
import com.ctrip.pms.common.api.response.GetGradeAndRatesResponse;
import com.ctrip.pms.common.api.response.GetHotelAdverListResponse;
import com.ctrip.pms.common.api.response.GetHotelBaseInfoResponse;
import com.ctrip.pms.common.api.response.GetHotelListResponse;
import com.ctrip.pms.common.api.response.GetHotelOptionResponse;
import com.ctrip.pms.common.api.response.GetHotelStatResponse;
import com.ctrip.pms.server.PmsServer.Call;
import com.ctrip.pms.server.PmsServer.Handler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.ctrip.pms.server.PmsServer.fail;

public class HotelEndpoints {

    public static void register(final PmsServer server) {
        server.route("gethotelstat", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetHotelStatRequest req = c.read(GetHotelStatRequest.class);
                Store.User user = c.store.user(c.session.UserId);
                GetHotelStatResponse res = new GetHotelStatResponse();
                if (req.ChangeHotelId != null && req.ChangeHotelId.length() > 0) {
                    if (!user.HotelIds.contains(req.ChangeHotelId)) {
                        return fail(res, "NoHotelRight", "无权访问该酒店");
                    }
                    c.session.HotelId = req.ChangeHotelId;
                    user.CurrentHotelId = req.ChangeHotelId;
                }
                c.setCookie(c.session);
                String hotelId = c.session.HotelId;
                Store.Hotel h = c.store.hotel(hotelId);
                int unhandled = c.store.orders(hotelId, "NEW").size();
                res.HotelId = h.HotelId;
                res.HotelName = h.HotelName;
                res.GradeType = h.GradeType;
                res.GradeName = h.GradeName;
                res.ScoreBalance = String.valueOf(score(c.store, hotelId));
                res.RoomRemainingQuantity = String.valueOf(c.store.remaining(hotelId, new Date()));
                res.OrderNewQuantity = String.valueOf(unhandled);
                res.OrderUnhandledQuantity = String.valueOf(unhandled);
                res.NewOrderUnhandledQuantity = unhandled;
                res.ClockUnReadQuantity = 0;
                for (PmsOrderInfo o : c.store.orders(hotelId, null)) {
                    res.ClockUnReadQuantity += o.OrderReminds.size();
                }
                res.HotelRoomLockStatus = c.store.profile(hotelId).Options.containsKey("EnableRoomLock");
                res.Modules = new ArrayList<String>(user.Modules);
                return res;
            }
        });
        server.route("gethotellist", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                c.read(GetHotelListRequest.class);
                GetHotelListResponse res = new GetHotelListResponse();
                res.HotelList = new ArrayList<HotelInfo>();
                for (String hotelId : c.store.user(c.session.UserId).HotelIds) {
                    res.HotelList.add(LoginEndpoints.hotelInfo(c.store, hotelId));
                }
                return res;
            }
        });
        server.route("GetHotelBaseInfo", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                Store.HotelProfile p = profile(c);
                GetHotelBaseInfoResponse res = new GetHotelBaseInfoResponse();
                res.IsExistsReviewMappings = "True";
                res.CustomerServiceInfo = res.new CustomerServiceInfo();
                res.CustomerServiceInfo.RealName = p.ServiceName;
                res.CustomerServiceInfo.Phone = p.ServicePhone;
                res.QRcodeInfo = res.new QRcodeInfo();
                res.QRcodeInfo.IsRegister = p.QRRegistered;
                res.QRcodeInfo.QRCodeUrl = qrUrl(server, p);
                res.QRcodeInfo.MSiteUrl = server.url() + p.MSiteUrl;
                return res;
            }
        });
        server.route("GetHotelOption", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                Store.HotelProfile p = profile(c);
                GetHotelOptionResponse res = new GetHotelOptionResponse();
                res.HotelOption = new ArrayList<GetHotelOptionResponse.HotelOption>();
                for (Map.Entry<String, String> e : p.Options.entrySet()) {
                    GetHotelOptionResponse.HotelOption o = res.new HotelOption();
                    o.HotelId = p.HotelId;
                    o.OptionKey = e.getKey();
                    o.OptionValue = e.getValue();
                    res.HotelOption.add(o);
                }
                return res;
            }
        });
        server.route("GetHotelAdvertList", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                String hotelId = c.hotelId(c.read(BaseRequest.class).HotelId);
                GetHotelAdverListResponse res = new GetHotelAdverListResponse();
                res.AdvertList = new ArrayList<GetHotelAdverListResponse.Advert>();
                for (Store.Advert a : c.store.Adverts) {
                    if (a.HotelId.equals(hotelId)) {
                        GetHotelAdverListResponse.Advert ad = new GetHotelAdverListResponse.Advert();
                        ad.AdvertID = a.AdvertID;
                        ad.PictureUrl = a.PictureUrl;
                        ad.AdvertName = a.AdvertName;
                        ad.Link = "URL".equals(a.LinkAction) ? server.url() + a.Link : a.Link;
                        ad.LinkAction = a.LinkAction;
                        ad.Ranking = a.Ranking;
                        ad.VersionCode = a.VersionCode;
                        res.AdvertList.add(ad);
                    }
                }
                return res;
            }
        });
        server.route("GetGradeAndRates", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                Store.HotelProfile p = profile(c);
                GetGradeAndRatesResponse res = new GetGradeAndRatesResponse();
                res.GradeName = c.store.hotel(p.HotelId).GradeName;
                res.CheckInTimely = p.CheckInTimely;
                res.LeaveTimely = p.LeaveTimely;
                res.AcceptTimely = p.AcceptTimely;
                res.Privileges = new ArrayList<String>(p.Privileges);
                return res;
            }
        });
        server.route("GetBonusScore", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetBonusScoreRequest req = c.read(GetBonusScoreRequest.class);
                String hotelId = c.hotelId(req.HotelId);
                long cursor = req.BonusScoreID == null || req.BonusScoreID.length() == 0 ? 0 : Long.parseLong(req.BonusScoreID);
                GetBonusScoreResponse res = new GetBonusScoreResponse();
                res.BonusScores = new ArrayList<GetBonusScoreResponse.BonusScore>();
                for (Store.BonusScore b : newestFirst(c.store.BonusScores)) {
                    long id = Long.parseLong(b.BonusScoreID);
                    if (b.HotelId.equals(hotelId) && (cursor <= 0 || id < cursor)
                            && res.BonusScores.size() < (req.PageSize > 0 ? req.PageSize : 20)) {
                        GetBonusScoreResponse.BonusScore s = res.new BonusScore();
                        s.BonusScoreID = b.BonusScoreID;
                        s.Score = String.valueOf(b.Score);
                        s.BonusScoreTypeDisplay = b.TypeDisplay;
                        s.DataChangeLastTime = b.Time;
                        res.BonusScores.add(s);
                    }
                }
                return res;
            }
        });
    }

    /** The hotel's score: the sum of its bonus score entries. */
    public static int score(Store store, String hotelId) {
        int sum = 0;
        for (Store.BonusScore b : store.BonusScores) {
            if (b.HotelId.equals(hotelId)) {
                sum += b.Score;
            }
        }
        return sum;
    }

    /** A small PNG for GET /pmsmobileapi/AdvertImage?advertId=&pictureId=, its colour drawn from the query. */
    public static byte[] image(String query) throws Exception {
        int rgb = (query == null ? 0 : query.hashCode()) & 0xFFFFFF;
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static Store.HotelProfile profile(Call c) throws Exception {
        return c.store.profile(c.hotelId(c.read(BaseRequest.class).HotelId));
    }

    private static String qrUrl(PmsServer server, Store.HotelProfile p) {
        return server.url() + "/pmsmobileapi/AdvertImage?advertId=qr&pictureId=" + p.HotelId;
    }

    private static List<Store.BonusScore> newestFirst(List<Store.BonusScore> list) {
        List<Store.BonusScore> sorted = new ArrayList<Store.BonusScore>(list);
        Collections.sort(sorted, new Comparator<Store.BonusScore>() {
            @Override
            public int compare(Store.BonusScore a, Store.BonusScore b) {
                return Long.valueOf(b.BonusScoreID).compareTo(Long.valueOf(a.BonusScoreID));
            }
        });
        return sorted;
    }
}
