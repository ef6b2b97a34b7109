/*
 * Serializable purchase order for an in-app product, carrying buy and pay details plus the list of
 * payment platforms the product can be paid through. getSortPlatform orders that platform list by
 * each platform's Ranking using the inner comparator, so callers can show platforms in rank order.
 */
package com.ctrip.pms.common.api.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CommodityOrder implements Serializable {

    /**
     * Order status codes (cancelled, paid, new) and the matching action names; STATE_NEW and
     * ACTION_NEW share the same text "NEW".
     */
    public static final String STATE_CAN = "CAN";
    public static final String STATE_PAY = "PAY";
    public static final String STATE_NEW = "NEW";
    public static final String ACTION_CANCEL = "Cancel";
    public static final String ACTION_PAY = "Pay";
    public static final String ACTION_NEW = "NEW";

    public String ActiveStatus;
    public String AppName;//App名称
    public Date BuyTime;//购买时间
    public String BuyingType;//购买方式
    public String DataChangeLastTime;//最后一次修改时间
    public String ExpireTime;//支付过期时间
    public String HotelId;//酒店Id
    public String ImageGuid;//图片Id
    public String LinkmanName;//联系人姓名
    public String LinkmanPhone;//联系人电话
    public String PayOrderNumber;//支付流水号
    public String PayResult;//支付结果
    public Date PayTime;//支付时间
    public String ProductId;//商品Id
    public String ProductName;//商品名字
    public String ProductOrderId;//商品订单Id
    public String ProductOrderNumber;//商品订单编号
    public String ProductOrderStatus;//商品订单状态
    public List<Commodity.ProductPayPlat> ProductPayPlatform;//可用支付平台
    public int Quantity;//数量
    public String Remark;//订单备注
    public float TotalCash;//商品现金
    public float TotalScore;//商品积分

    /**
     * Sorts ProductPayPlatform in place and returns that same list rather than a copy, so the
     * field itself stays reordered afterwards; a null or empty list is returned untouched.
     * Example: rankings 3, 1, 2 come back as 1, 2, 3.
     */
    public List<Commodity.ProductPayPlat> getSortPlatform() {
        List<Commodity.ProductPayPlat> map = ProductPayPlatform;
        if (ProductPayPlatform != null && ProductPayPlatform.size() != 0) {
            Collections.sort(ProductPayPlatform, new PayPlatformComparator());
        }
        return map;
    }

    /**
     * Raw Comparator that casts both arguments to Commodity.ProductPayPlat, which holds because it
     * is only applied to the generically typed ProductPayPlatform list.
     */
    class PayPlatformComparator implements Comparator {
        public int compare(Object arg0, Object arg1) {
            Commodity.ProductPayPlat i0 = (Commodity.ProductPayPlat) arg0;
            Commodity.ProductPayPlat i1 = (Commodity.ProductPayPlat) arg1;
            // Returns 1 when the first platform has the larger Ranking, which places lower Ranking
            // values first.
            int flag = i0.Ranking > i1.Ranking ? 1 : -1;
            return flag;
        }
    }
}
