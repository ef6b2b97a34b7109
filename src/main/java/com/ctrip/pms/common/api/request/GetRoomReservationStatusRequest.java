/*
 * Reservation status query whose date range sits in a non-static inner class, so each range needs
 * an enclosing request instance.
 */
package com.ctrip.pms.common.api.request;

import java.util.Date;

public class GetRoomReservationStatusRequest extends BaseRequest {

    public RangeDateClass RangeDate;

    public class RangeDateClass {

        public Date FromDate;
        public Date ToDate;
    }

}
