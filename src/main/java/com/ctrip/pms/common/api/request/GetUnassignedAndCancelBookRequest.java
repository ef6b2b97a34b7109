/*
 * Request for unassigned and cancelled bookings on one Date.
 */
package com.ctrip.pms.common.api.request;

import java.util.Date;

public class GetUnassignedAndCancelBookRequest extends BaseRequest {
    public Date Date;
}
