/*
 * Adds one date, held as unparsed text, to BaseRequest.
 */
package com.ctrip.pms.common.api.request;

public class GetRoomStatusRequest extends BaseRequest {

    public String SelectedDate;
}
