/*
 * Search of contacts or guest history by keyword, guest, user, order status and check-in date,
 * paged by index.
 */
package com.ctrip.pms.common.api.request;

import java.util.Date;

public class SearchContactOrGuestHistoryRequest extends BaseRequest {

    public String SearchKeyword;

    public String GuestId;

    public String PMSUserId;

    public String OrderStatus;

    public Date CheckInDate;

    public int PageIndex;

    public int PageSize;

    /**
     * Prints CheckInDate without quotes, then appends BaseRequest's text; with PageIndex 0,
     * PageSize 10 and HotelId H1 the text ends ", PageSize=10} BaseRequest{HotelId='H1'}".
     */
    @Override
    public String toString() {
        return "SearchContactOrGuestHistoryRequest{" +
                "SearchKeyword='" + SearchKeyword + '\'' +
                ", PMSUserId='" + PMSUserId + '\'' +
                ", GuestId='" + GuestId + '\'' +
                ", OrderStatus='" + OrderStatus + '\'' +
                ", CheckInDate=" + CheckInDate +
                ", PageIndex=" + PageIndex +
                ", PageSize=" + PageSize +
                "} " + super.toString();
    }
}
