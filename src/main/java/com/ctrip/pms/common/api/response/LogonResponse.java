/*
 * Login response data: the user's identity and roles, the current hotel, a hotel list and a token,
 * with a toString that appends the base response's own text.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.HotelInfo;

import java.util.ArrayList;

/**
 * 登录返回数据
 */
public class LogonResponse extends BaseResponse {

	public ArrayList<HotelInfo> HotelList;
	public String UserId;
	public String UserName;
	public String IsParentUser;
	public ArrayList<String> Roles;
	public String HotelId;
	public String HotelName;
	public String token;

	@Override
	public String toString() {
		// Roles is a list but is still wrapped in quotes, giving e.g. Roles='[a, b]'; the base
		// class text follows after a space.
		return "LogonResponse" + "{"
				+ "HotelList=" + HotelList
				+ ", UserId='" + UserId + '\''
				+ ", UserName='" + UserName + '\''
				+ ", IsParentUser='" + IsParentUser + '\''
				+ ", Roles='" + Roles + '\''
				+ ", HotelId='" + HotelId + '\''
				+ ", HotelName='" + HotelName + '\''
				+  ", token='" + token + '\''
				+ "} " + super.toString();
	}

}
