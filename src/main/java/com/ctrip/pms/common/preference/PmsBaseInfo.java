/*
 * Process-wide mutable static state: a cached hotel base-info response and three feature switches
 * that start on.
 */
package com.ctrip.pms.common.preference;

import com.ctrip.pms.common.api.response.GetHotelBaseInfoResponse;

public class PmsBaseInfo {
    public static GetHotelBaseInfoResponse hotelBaseInfo;
    public static boolean isOpenDirtyFn = true;
    public static boolean isOpenLockFn = true;
    public static boolean isOpenAirCheckFn = true;
}
