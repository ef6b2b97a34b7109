/*
 * Push notice configuration: a list of notice types, each paired with a URL.
 */
package com.nornetec.android.srm.model;

import java.util.List;

/**
 * 消息推送配置
 */
public class NoticeConfigResult {

    public static class NoticeConfig{
        public String noticeType;
        public String url;
    }
    public List<NoticeConfig> noticeConfigList;


}
