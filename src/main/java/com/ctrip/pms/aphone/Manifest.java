/*
 * Holds the app's custom message permission name as a constant under a nested permission class.
 */
package com.ctrip.pms.aphone;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.ctrip.pms.aphone.permission.JPUSH_MESSAGE";
    }
}
