/*
 * Holds one guest review of a hotel with its source, score, content and reviewer tags, plus a flag
 * for the UI expand state. Serializing it succeeds only if the elements in ReviewerEval are
 * serializable too.
 */
package com.ctrip.pms.common.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 点评
 */
public class ReviewInfo implements Serializable {

    public String ReviewInfoId;

    public String HotelId;

    public String Reviewer;// 点评人

    public String ReviewSource;// 点评来源

    public float ReviewScore;// 得分

    public int MobileUser;// 是否手机用户

    public Date ReviewTime;// 点评时间

    public String ReviewRoomType;// 房型

    public String ReviewContent;// 点评内容

    public ArrayList<DictionaryInfo> ReviewerEval;// 点评人评价

    public String TripPurpose;// 出行目的

    public String ReviewLevelType;// 点评级别

    public String ReviewSourceUrl;// 点评地址

    public String ReviewStatus;

    public boolean isExpand = false;//是否展开

}
