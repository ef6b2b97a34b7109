/*
 * Serializable record of one user operation, holding client and server IPs, the operating user and
 * the order it touched.
 */
package com.ctrip.pms.common.api.model;

import java.io.Serializable;
import java.sql.Date;

/**
 * 操作日志模型类
 */
public class OperationLog implements Serializable {
    public String AppName; //软件名称
    public String ClientIP;
    public String OperatingID;
    public String OperatingDesc;
    public String OperatingType;
    public String ServerIP;
    public String PMSUserID;
    public String PmsUserTrueName;
    /**
     * Uses java.sql.Date, unlike the java.util.Date used by the other models here, so the value
     * carries only the date type that package defines.
     */
    public Date CreateTime;
    public String OrderNO;
    public String PmsOrderID;

    /**
     * Lists all eleven fields in declaration order, so the output stays complete if the record is
     * logged whole.
     */
    @Override
    public String toString() {
        return "OperationLog{" +
                "AppName='" + AppName + '\'' +
                ", ClientIP='" + ClientIP + '\'' +
                ", OperatingID='" + OperatingID + '\'' +
                ", OperatingDesc='" + OperatingDesc + '\'' +
                ", OperatingType='" + OperatingType + '\'' +
                ", ServerIP='" + ServerIP + '\'' +
                ", PMSUserID='" + PMSUserID + '\'' +
                ", PmsUserTrueName='" + PmsUserTrueName + '\'' +
                ", CreateTime=" + CreateTime +
                ", OrderNO='" + OrderNO + '\'' +
                ", PmsOrderID='" + PmsOrderID + '\'' +
                '}';
    }
}
