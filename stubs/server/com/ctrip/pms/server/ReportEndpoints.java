/*
 * Stand-in part of the PMS back-end replacement: the operating report, computed night by night from the orders.
 */
package com.ctrip.pms.server;

import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.ReportOperationInfo;
import com.ctrip.pms.common.api.request.GetReportRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.server.PmsServer.Call;
import com.ctrip.pms.server.PmsServer.Handler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.ctrip.pms.server.ContactEndpoints.day;
import static com.ctrip.pms.server.PmsServer.fail;

public class ReportEndpoints {

    /** Order detail statuses whose nights count as sold. */
    static final List<String> SOLD = Arrays.asList("RCV", "INI", "CKN", "PCI", "CKO");

    public static void register(PmsServer server) {
        server.route("getoperationalreport", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetReportRequest req = c.read(GetReportRequest.class);
                ReportOperationInfo res = new ReportOperationInfo();
                if (req.QueryDateSpan == null || req.QueryDateSpan.FromDate == null || req.QueryDateSpan.ToDate == null) {
                    return fail(res, "DateError", "请选择日期");
                }
                SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Date from = day(ymd.parse(req.QueryDateSpan.FromDate), 0);
                Date to = day(ymd.parse(req.QueryDateSpan.ToDate), 0);
                if (to.before(from)) {
                    return fail(res, "DateError", "结束日期不能早于开始日期");
                }
                String hotelId = c.hotelId(req.HotelId);
                int rooms = 0;
                for (Store.Room r : c.store.Rooms) {
                    if (r.HotelId.equals(hotelId)) {
                        rooms++;
                    }
                }
                List<PmsOrderInfo> orders = c.store.orders(hotelId, null);
                res.BusinessData = new ArrayList<ReportOperationInfo.BusinessData>();
                res.OrderRealStatistic = new ReportOperationInfo.OrderRealStatic();
                int days = 0;
                for (Date d = from; !d.after(to); d = day(d, 1)) {
                    double fee = 0;
                    double commission = 0;
                    int nights = 0;
                    for (PmsOrderInfo o : orders) {
                        for (OrderDetail detail : o.OrderDetails) {
                            double price = nightPrice(detail, d);
                            if (price >= 0 && SOLD.contains(detail.OrderDetailStatus)) {
                                nights++;
                                fee += price;
                                commission += "PCT".equals(o.Channel.CommissionType)
                                        ? price * o.Channel.CommissionValue / 100 : o.Channel.CommissionValue;
                            }
                        }
                    }
                    ReportOperationInfo.BusinessData data = new ReportOperationInfo.BusinessData();
                    data.DataDate = ymd.format(d);
                    if ("NightsData".equals(req.BusinessDataType)) {
                        data.DataValue = nights;
                    } else if ("CheckInRate".equals(req.BusinessDataType)) {
                        data.DataValue = rooms == 0 ? 0 : nights * 100f / rooms;
                    } else if ("AverageRoomPrice".equals(req.BusinessDataType)) {
                        data.DataValue = nights == 0 ? 0 : (float) (fee / nights);
                    } else {
                        data.DataValue = (float) fee;
                    }
                    res.BusinessData.add(data);
                    res.OrderRealStatistic.RealRoomFee += fee;
                    res.OrderRealStatistic.RealRoomCommission += commission;
                    res.OrderRealStatistic.RealRoomNights += nights;
                    days++;
                }
                ReportOperationInfo.OrderRealStatic total = res.OrderRealStatistic;
                total.RealEarnings = total.RealRoomFee - total.RealRoomCommission;
                total.AvgRoomPrice = total.RealRoomNights == 0 ? 0 : total.RealRoomFee / total.RealRoomNights;
                total.CheckInRate = rooms == 0 ? 0 : total.RealRoomNights * 100 / (rooms * days);
                return res;
            }
        });
    }

    /** The detail's price for the night starting on day d, or -1 when the stay does not cover it. */
    static double nightPrice(OrderDetail detail, Date d) {
        Date in = day(detail.StayInDate, 0);
        if (d.before(in) || !d.before(detail.StayOutDate)) {
            return -1;
        }
        int night = (int) ((d.getTime() - in.getTime() + 3600000L) / 86400000L);
        String[] prices = detail.RateAmountDetail == null ? new String[0] : detail.RateAmountDetail.split(",");
        if (night < prices.length && prices[night].trim().length() > 0) {
            return Double.parseDouble(prices[night].trim());
        }
        int nights = Math.max(1, (int) ((detail.StayOutDate.getTime() - in.getTime() + 3600000L) / 86400000L));
        return detail.RoomFee / nights;
    }
}
