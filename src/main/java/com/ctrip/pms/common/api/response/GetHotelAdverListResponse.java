/*
 * Response listing adverts, each a static nested record of ID, picture URL, name, link, link
 * action, ranking and version code, all strings.
 */
package com.ctrip.pms.common.api.response;

import java.util.ArrayList;

/** 
* @Description PMSAPI GetHotelAdverListResponse
*/
public class GetHotelAdverListResponse extends BaseResponse {

	public static class Advert{
		public String AdvertID;
		public String PictureUrl;
		public String AdvertName;
		public String Link;
		public String LinkAction;
		public String Ranking;
		public String VersionCode;
	}
	
	public ArrayList<Advert> AdvertList;
}
