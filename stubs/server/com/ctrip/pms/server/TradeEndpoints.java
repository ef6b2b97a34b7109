/*
 * Stand-in part of the PMS back-end replacement: the door-lock shop (products, product orders) and the payment
 * relay. Pay parameters are dummy values; an order stays unpaid ("NOPAY") unless a test calls Store.markPaid.
 */
package com.ctrip.pms.server;

import com.ctrip.pms.common.api.model.Commodity;
import com.ctrip.pms.common.api.model.CommodityOrder;
import com.ctrip.pms.common.api.request.BaseRequest;
import com.ctrip.pms.common.api.request.GetProductOrderPayParamtersRequest;
import com.ctrip.pms.common.api.request.GetProductRequest;
import com.ctrip.pms.common.api.request.GetWechatPayResultRequest;
import com.ctrip.pms.common.api.request.SaveProductOrderRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetProductOrderListResponse;
import com.ctrip.pms.common.api.response.GetProductOrderPayParametersResponse;
import com.ctrip.pms.common.api.response.GetProductResponse;
import com.ctrip.pms.common.api.response.GetWechatPayResultResponse;
import com.ctrip.pms.common.api.response.SaveProductOrderResponse;
import com.ctrip.pms.server.PmsServer.Call;
import com.ctrip.pms.server.PmsServer.Handler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import static com.ctrip.pms.server.ContactEndpoints.empty;
import static com.ctrip.pms.server.PmsServer.fail;

public class TradeEndpoints {

    public static void register(final PmsServer server) {
        server.route("GetProduct", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetProductRequest req = c.read(GetProductRequest.class);
                GetProductResponse res = new GetProductResponse();
                res.ProductList = new ArrayList<Commodity>();
                for (Commodity p : c.store.Products) {
                    if (empty(req.ProductType) || req.ProductType.equals(p.ProductInfo.ProductTypeId)) {
                        res.ProductList.add(p);
                    }
                }
                return res;
            }
        });
        server.route("GetProductOrderList", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                String hotelId = c.hotelId(c.read(BaseRequest.class).HotelId);
                GetProductOrderListResponse res = new GetProductOrderListResponse();
                res.ProductOrderList = new ArrayList<CommodityOrder>();
                for (int i = c.store.productOrders.size() - 1; i >= 0; i--) {
                    if (c.store.productOrders.get(i).HotelId.equals(hotelId)) {
                        res.ProductOrderList.add(c.store.productOrders.get(i));
                    }
                }
                return res;
            }
        });
        server.route("SaveProductOrder", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                SaveProductOrderRequest req = c.read(SaveProductOrderRequest.class);
                SaveProductOrderResponse res = new SaveProductOrderResponse();
                CommodityOrder in = req.ProductOrderInfo;
                String hotelId = c.hotelId(req.HotelId);
                if (in == null) {
                    return fail(res, "OrderError", "订单信息不能为空");
                }
                if (CommodityOrder.ACTION_CANCEL.equals(req.SaveProductOrderAction)) {
                    CommodityOrder order = in.ProductOrderId == null ? null : c.store.productOrder(in.ProductOrderId);
                    if (order == null || !order.HotelId.equals(hotelId)) {
                        return fail(res, "NotFound", "订单不存在");
                    }
                    if (!CommodityOrder.STATE_NEW.equals(order.ProductOrderStatus)) {
                        return fail(res, "StatusError", "该订单不能取消");
                    }
                    order.ProductOrderStatus = CommodityOrder.STATE_CAN;
                    order.DataChangeLastTime = time(new Date());
                    c.store.product(order.ProductId).ProductInfo.InventoryQuantity += order.Quantity;
                    res.ProductOrderInfo = order;
                    return res;
                }
                if (!CommodityOrder.ACTION_NEW.equals(req.SaveProductOrderAction)) {
                    return fail(res, "ActionError", "不支持的操作");
                }
                Commodity p = in.ProductId == null ? null : c.store.product(in.ProductId);
                if (p == null) {
                    return fail(res, "NotFound", "商品不存在");
                }
                int limit = (int) AccountEndpoints.number(p.ProductInfo.LimitQuantity);
                if (in.Quantity <= 0 || (limit > 0 && in.Quantity > limit)) {
                    return fail(res, "QuantityError", "购买数量不正确");
                }
                if (in.Quantity > p.ProductInfo.InventoryQuantity) {
                    return fail(res, "StockError", "库存不足");
                }
                if (in.LinkmanPhone == null || !in.LinkmanPhone.trim().matches("1\\d{10}")) {
                    return fail(res, "MobileError", "联系电话不正确");
                }
                Date now = new Date();
                CommodityOrder order = new CommodityOrder();
                order.ProductOrderId = c.store.nextId();
                order.ProductOrderNumber = "PO" + order.ProductOrderId;
                order.ProductOrderStatus = CommodityOrder.STATE_NEW;
                order.PayResult = "NOPAY";
                order.ActiveStatus = "T";
                order.AppName = in.AppName;
                order.HotelId = hotelId;
                order.ProductId = p.ProductInfo.ProductId;
                order.ProductName = p.ProductInfo.ProductName;
                order.ImageGuid = p.getThumbImageId();
                order.BuyingType = in.BuyingType;
                order.Quantity = in.Quantity;
                order.TotalCash = p.ProductInfo.Cash * in.Quantity;
                order.TotalScore = (float) AccountEndpoints.number(p.ProductInfo.Score) * in.Quantity;
                order.LinkmanName = in.LinkmanName;
                order.LinkmanPhone = in.LinkmanPhone.trim();
                order.Remark = in.Remark;
                order.ProductPayPlatform = p.ProductPayPlatformList;
                order.BuyTime = now;
                order.DataChangeLastTime = time(now);
                order.ExpireTime = time(new Date(now.getTime() + 24 * 3600000L));
                p.ProductInfo.InventoryQuantity -= in.Quantity;
                c.store.productOrders.add(order);
                res.ProductOrderInfo = order;
                return res;
            }
        });
        server.route("GetProductOrderPayParamters", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetProductOrderPayParamtersRequest req = c.read(GetProductOrderPayParamtersRequest.class);
                GetProductOrderPayParametersResponse res = new GetProductOrderPayParametersResponse();
                CommodityOrder order = req.ProductOrderId == null ? null : c.store.productOrder(req.ProductOrderId);
                if (order == null || !order.HotelId.equals(c.hotelId(req.HotelId))) {
                    return fail(res, "NotFound", "订单不存在");
                }
                if (!CommodityOrder.STATE_NEW.equals(order.ProductOrderStatus)) {
                    return fail(res, "StatusError", "该订单不能支付");
                }
                String nonce = c.store.randomDigits(16);
                if ("Wechat".equals(req.SignType)) {
                    Map<String, String> p = new LinkedHashMap<String, String>();
                    p.put("appid", "wx0000000000000000");
                    p.put("partnerid", "1900000109");
                    p.put("prepayid", "wx" + order.ProductOrderNumber + nonce);
                    p.put("noncestr", nonce);
                    p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    p.put("package", "Sign=WXPay");
                    p.put("sign", "DUMMY" + nonce);
                    res.Parameters = server.gson.toJson(p);
                } else if ("Alipay".equals(req.SignType)) {
                    res.Parameters = "app_id=2016000000000000&method=alipay.trade.app.pay&charset=utf-8"
                            + "&biz_content={\"out_trade_no\":\"" + order.ProductOrderNumber + "\",\"total_amount\":\""
                            + String.format(Locale.US, "%.2f", order.TotalCash) + "\",\"subject\":\"" + order.ProductName
                            + "\"}&sign_type=RSA2&sign=DUMMY" + nonce;
                } else {
                    return fail(res, "SignTypeError", "不支持的支付方式");
                }
                return res;
            }
        });
        server.route("GetWechatPayResult", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                GetWechatPayResultRequest req = c.read(GetWechatPayResultRequest.class);
                GetWechatPayResultResponse res = new GetWechatPayResultResponse();
                CommodityOrder order = req.ProductOrderId == null ? null : c.store.productOrder(req.ProductOrderId);
                if (order == null) {
                    return fail(res, "NotFound", "订单不存在");
                }
                res.PayResult = CommodityOrder.STATE_PAY.equals(order.ProductOrderStatus) ? "SUCCESS" : "NOPAY";
                return res;
            }
        });
    }

    private static String time(Date date) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(date);
    }
}
