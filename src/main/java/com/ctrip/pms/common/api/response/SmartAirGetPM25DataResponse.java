/*
 * Response data with timed PM2.5 readings for a room, where each reading can report its upload
 * hour on a 24-hour clock.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 获取指定房间指定时间对应PM2.5 数据，建议最大范围90天之内的；空气净化器无数据
 */
public class SmartAirGetPM25DataResponse extends BaseResponse {
    public List<PM25Data> PM25Data;

    public class PM25Data implements Serializable {
        public Date UploadTime;//	质量上传时间（北京时间）		string(50)
        public float PM25;//每隔31分钟测定一次的数值（之前版本整点时刻存在多于一条数据）注意单位皆为μg/立方米空气
        /**
         * 时间（北京）的小时
         * @return hour of 24
         */
        public int getHour(){
            // Delegates to DateUtils with UploadTime, so the hour depends on how that helper reads
            // the Date.
            return DateUtils.getHourOf24(UploadTime);
        }
    }
}
