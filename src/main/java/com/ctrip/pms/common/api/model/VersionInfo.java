/*
 * Returns app version data in a response: a numeric version code, a name, a download URL, a
 * description and an upgrade flag.
 */
package com.ctrip.pms.common.api.model;

import com.ctrip.pms.common.api.response.BaseResponse;

public class VersionInfo extends BaseResponse {


    public int VersionCode;
    public String VersionName;

    public String AppUrl;

    public String Desc;

    /**
     * Kept as text, so checks compare strings, and a null or any other value matches neither of
     * the two states.
     */
    public String ForceUpgrade;//0/1

    @Override
    public String toString() {
        return "VersionInfo{" +
                "VersionCode=" + VersionCode +
                ", VersionName='" + VersionName + '\'' +
                ", AppUrl='" + AppUrl + '\'' +
                ", Desc='" + Desc + '\'' +
                ", ForceUpgrade='" + ForceUpgrade + '\'' +
                '}';
    }
}
