/*
 * Version-check reply; Serializable so it can travel as an intent extra, and also saved as JSON
 * through DataStore.
 */
package com.nornetec.android.srm.update;

import java.io.Serializable;

/**
 * 版本检查返回信息
 */
public class VersionDataResult implements Serializable {
    /**
     * Compared with UpdateHelper.UPDATE_TYPE_APP; any other value means a package update.
     */
    public int updateType;
    public String moduleVersion;
    public String appVersion;
    public String url;
    public String updateTitle;
    public String updateContent;
    public String updateSpecialTip;
    public String updateSpecialColor;
}
