/*
 * Common parent that holds the hotel id; some subclasses append its toString text to their own.
 */
package com.ctrip.pms.common.api.request;

public class BaseRequest {

    public String HotelId;

    @Override
    public String toString() {
        return "BaseRequest{" +
                "HotelId='" + HotelId + '\'' +
                '}';
    }
}
