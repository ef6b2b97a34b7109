/*
 * Holds a commodity's images, payment platforms and product details, and derives display data from
 * them. Image and platform lists are sorted in place by ascending Ranking, so calling a getter
 * also reorders the shared fields. The lowest-ranked image becomes the thumbnail and the remaining
 * images become the play images. The payment checks scan the platform list for an entry whose
 * platform string matches a constant.
 */
package com.ctrip.pms.common.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 与客户沟通商品
 */
public class Commodity implements Serializable {
    public List<ProductImage> ProductImageList;
    public List<ProductPayPlat> ProductPayPlatformList;
    public ProductInfo ProductInfo;

    public String getThumbImageId() {
        String ImageGuid = null;

        if (ProductImageList != null && ProductImageList.size() != 0) {
            // Sorting reorders the field itself, so later readers see it sorted. A null or empty
            // list yields null.
            Collections.sort(ProductImageList, new SortByRanking());
            ImageGuid = ProductImageList.get(0).ImageGuid;
        }
        return ImageGuid;
    }

    public List getPlayImageIds() {
        List<ProductImage> PlayImageIds = null;
        if (ProductImageList != null && ProductImageList.size() != 0) {
            Collections.sort(ProductImageList, new SortByRanking());
            // Copies before removing the thumbnail at index 0, so the field keeps every image. For
            // example, rankings 3, 1, 2 give play images ranked 2 and 3. A single image gives an
            // empty list, while a null or empty field gives null.
            PlayImageIds = new ArrayList<ProductImage>(ProductImageList);
            PlayImageIds.remove(0);
        }
        return PlayImageIds;
    }

    public List<ProductPayPlat> getSortPlatform() {
        // The same reference as the field is returned, so callers receive the sorted field itself,
        // and null stays null.
        List<ProductPayPlat> map = ProductPayPlatformList;
        if (ProductPayPlatformList != null && ProductPayPlatformList.size() != 0) {
            Collections.sort(ProductPayPlatformList, new PayPlatformComparator());
        }
        return map;
    }

    /**
     * 判断商品是否支持支付宝
     */
    public boolean isCanAlipay() {
        boolean canPay = false;
        if (ProductPayPlatformList != null) {
            for (int i = 0; i < ProductPayPlatformList.size(); i++) {
                // Null entries are skipped and the first match ends the loop. A null or empty list
                // returns false.
                if (ProductPayPlatformList.get(i) != null && ProductPayPlatformList.get(i).isAlipay()) {
                    canPay = true;
                    break;
                }
            }
        }
        return canPay;
    }

    /**
     * 判断商品是否支持微信
     */
    public boolean isCanWxpay() {
        boolean canPay = false;
        if (ProductPayPlatformList != null) {
            for (int i = 0; i < ProductPayPlatformList.size(); i++) {
                if (ProductPayPlatformList.get(i) != null && ProductPayPlatformList.get(i).isWxpay()) {
                    canPay = true;
                    break;
                }
            }
        }
        return canPay;
    }

    class PayPlatformComparator implements Comparator {
        public int compare(Object arg0, Object arg1) {
            ProductPayPlat i0 = (ProductPayPlat) arg0;
            ProductPayPlat i1 = (ProductPayPlat) arg1;
            // Orders ascending by Ranking.
            int flag = i0.Ranking > i1.Ranking ? 1 : -1;
            return flag;
        }
    }

    class SortByRanking implements Comparator {
        public int compare(Object arg0, Object arg1) {
            ProductImage i0 = (ProductImage) arg0;
            ProductImage i1 = (ProductImage) arg1;
            int flag = i0.Ranking > i1.Ranking ? 1 : -1;
            return flag;
        }
    }

    /**
     * Non-static inner class, so each instance needs an enclosing Commodity.
     */
    public class ProductImage implements Serializable {
        public String ImageGuid;
        public int Ranking;
    }

    public class ProductPayPlat implements Serializable {

        public static final String ALIPAY = "Alipay";
        public static final String WECHAT = "Wechat";

        public String PayPlatform;
        public int Ranking;

        public boolean isAlipay() {
            // Calling equals on the constant makes a null PayPlatform return false instead of
            // throwing.
            return ALIPAY.equals(this.PayPlatform);
        }

        public boolean isWxpay() {
            return WECHAT.equals(this.PayPlatform);
        }
    }

    public class ProductInfo implements Serializable {
        public String ProductId;
        public String ProductTypeId;
        public String ProductName;
        public String Remark;
        public String Score;
        public float Cash;
        public float Price;
        public String BuyingType;
        public int InventoryQuantity;
        public int SalesQuantity;
        public String LimitQuantity;
    }
}
