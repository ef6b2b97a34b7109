/*
 * Upgrade-check request that wraps one nested parameter object holding the OS type, channel and
 * version code.
 */
package com.ctrip.pms.common.api.request;

public class CheckAppUpgradeInfoRequest {

    public CheckAppUpgradeInfoParam CheckAppUpgradeInfo;

    public static class CheckAppUpgradeInfoParam {

        /**
         * Defaults to "A" unless the caller overrides it.
         */
        public String OSType = "A";

        public String Channel;

        public int VersionCode;

        @Override
        public String toString() {
            // Labels itself with the outer request's name, though it prints only the nested
            // fields.
            return "CheckAppUpgradeInfoRequest{" +
                    "OSType='" + OSType + '\'' +
                    ", Channel='" + Channel + '\'' +
                    ", VersionCode=" + VersionCode +
                    '}';
        }
    }

}
