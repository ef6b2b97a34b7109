/*
 * Response of hotel summary figures: name, grade, remaining rooms, order and unread clock counts,
 * score balance, module list and lock status; some counts are strings, others ints.
 */
package com.ctrip.pms.common.api.response;

import java.util.ArrayList;

/**
 * @Description PMSAPI GetHotelStatResponse
 */
public class GetHotelStatResponse extends BaseResponse {

	public String HotelName;
	public String GradeType;
	public String RoomRemainingQuantity;
	public String OrderNewQuantity;
	public String OrderUnhandledQuantity;


	public String HotelId;
	public int ClockUnReadQuantity;
	public String GradeName;
	public String ScoreBalance;
	public ArrayList<String> Modules;
	public boolean HotelRoomLockStatus;
	public int NewOrderUnhandledQuantity;



}
