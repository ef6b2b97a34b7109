/*
 * Plain hotel summary with identity, address and contact data. toString prints every field for
 * logging.
 */
package com.ctrip.pms.common.api.model;

public class HotelInfo {
    public String HotelId;
    public String HotelName;
    public String Address;
    public String ContactTel;
    public String Contacts;
    public String CityId;
    /**
     * Unread order count, kept as text rather than a number.
     */
    public String NewOrderCount;

    @Override
    public String toString() {
        return "HotelInfo{" +
                "HotelId='" + HotelId + '\'' +
                ", HotelName='" + HotelName + '\'' +
                ", Address='" + Address + '\'' +
                ", ContactTel='" + ContactTel + '\'' +
                ", Contacts='" + Contacts + '\'' +
                ", CityId='" + CityId + '\'' +
                ", NewOrderCount='" + NewOrderCount + '\'' +
                '}';
    }
}
