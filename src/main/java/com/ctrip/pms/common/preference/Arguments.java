/*
 * Holds shared constant codes grouped in nested classes: room states, order sources, statuses,
 * channels and platforms, reminder types and amount types. AirCheck maps an air reading to a color
 * and a level label in matching bands, and maps a TVOC reading to a three-level label. Amount
 * sorts amount type codes into receipts and refunds. Order turns source codes into checks and a
 * display name.
 */
package com.ctrip.pms.common.preference;

import android.graphics.Color;

public class Arguments {
    public static class Room {
        public static final String STATE_NOS = "NOS"; //未修复
        public static final String STATE_BLK = "BLK"; // 锁定
        public static final String STATE_BOK = "BOK"; // 占用
        public static final String STATE_LFT = "LFT";
        public static final String STATE_AVL = "AVL";
        public static final String STATE_STI = "STI";
    }

    public static class AirCheck {

        /**
         * The bands are below 35, 35 to 74, 75 to 114, and 115 or more. A reading of 80 gets the
         * third color, and any negative value gets the first.
         */
        public static int getColor(int value) {
            if (value < 35) {
                return Color.parseColor("#84c64d");
            } else if (value >= 35 && value < 75) {
                return Color.parseColor("#ffd44d");
            } else if (value >= 75 && value < 115) {
                return Color.parseColor("#e9911f");
            } else {
                return Color.parseColor("#e9701f");
            }
        }

        /**
         * Uses the same bands as getColor, so the label always matches the color for one reading.
         */
        public static String getLevelString(int value) {
            if (value < 35) {
                return "优秀";
            } else if (value >= 35 && value < 75) {
                return "良好";
            } else if (value >= 75 && value < 115) {
                return "轻度";
            } else {
                return "中度";
            }
        }

        /**
         * Bands are at most 0.1, up to 0.5, then anything above. A reading of 0.3 gets the middle
         * label, and NaN fails both checks and gets the last one.
         */
        public static String getTVOCLevelString(float value) {
            if (value <= 0.1f) {
                return "优";
            } else if (value > 0.1f && value <= 0.5f) {
                return "良";
            } else {
                return "差";
            }
        }
    }

    public static class Order {
        public static final String SOURCE_API = "API";
        public static final String SUB_SOURCE_API_QNR = "QNR";
        public static final String SUB_SOURCE_API_EBK = "EBK";

        public static final String SOURCE_OPR = "OPR";

        public static final String TYPE_DCL = "DCL";//DECLINED" 取消订单被拒(未递交)
        public static final String TYPE_CXL = "CXL";//CANCELED 取消
        public static final String TYPE_NOS = "NOS";//NO-SHOW 未到店
        public static final String TYPE_RJC = "RJC";//REJECT 订单被拒绝
        public static final String TYPE_NEW = "NEW";//NEW 新单
        public static final String TYPE_INI = "INI";//INI生单
        public static final String TYPE_RCV = "RCV";//RCV已递交
        public static final String TYPE_PCI = "PCI";//PCI部分入住
        public static final String TYPE_CKN = "CKN";//入住在店
        public static final String TYPE_CKO = "CKO";//离店


        /**
         * Channel ids are numeric strings, so compare them as strings.
         */
        public static final String CHANNEL_SMK = "1";
        public static final String CHANNEL_XC = "2";
        public static final String CHANNEL_XCTG = "3";
        public static final String CHANNEL_WKZ = "4";
        public static final String CHANNEL_YL = "6";
        public static final String CHANNEL_QNR = "7";
        public static final String CHANNEL_MT = "8";

        public static final String PLATFORM_RBT = "RBT";
        public static final String PLATFORM_QNR = "QNR";// 订单来源
        public static final String PLATFORM_HWD = "HWD";// 订单来源
        public static final String PLATFORM_EBK = "EBK";// 订单来源
        public static final String PLATFORM_H05 = "H05";// 订单来源

        /**
         * equals is called on the constant, so a null source returns false here rather than
         * throwing.
         */
        public static boolean isSourceApi(String source) {
            return SOURCE_API.equals(source);
        }

        public static boolean isSourceApi4QNR(String subSource) {
            return SUB_SOURCE_API_QNR.equals(subSource);
        }

        public static boolean isSourceApi4EBK(String subSource) {
            return SUB_SOURCE_API_EBK.equals(subSource);
        }

        /**
         * Only the OPR source has a name; every other code, null included, gets the unknown-source
         * label.
         */
        public static String getSourceName(String source) {
            if (SOURCE_OPR.equals(source))
                return "上门客";
            else
                return "未知来源";
        }
    }

    public static class Remind {
        public static final String TYPE_NORMAL = "1";
        public static final String TYPE_CAR_RECEIVE = "2";
        public static final String TYPE_CAR_GIVE = "3";
    }

    public static class Amount {
        public static final String TYPE_RRR = "RRR";
        public static final String TYPE_SUR = "SUR";
        public static final String TYPE_RTN = "RTN";
        public static final String TYPE_RRI = "RRI";
        public static final String TYPE_GUA = "GUA";
        public static final String TYPE_SUI = "SUI";
        public static final String TYPE_OtO = "OtO";
        public static final String TYPE_DEP = "DEP";

        /**
         * amountType must not be null, since equals is called on it. Only RRI, GUA, SUI and DEP
         * count as receipts.
         */
        public static boolean isReceipt(String amountType){
            return amountType.equals(TYPE_RRI) || amountType.equals(TYPE_GUA) || amountType.equals(TYPE_SUI) || amountType.equals(TYPE_DEP);
        }

        /**
         * RRR, SUR, RTN, OtO and any unrecognised code all count as refunds.
         */
        public static boolean isRefund(String amountType){
            return !isReceipt(amountType);
        }
    }
}
