/*
 * One page of received WeChat messages: the message list plus the total count and page number,
 * both as strings.
 */
package com.ctrip.pms.common.api.response;

import java.io.Serializable;
import java.util.ArrayList;

public class WechatReceiveMsgResponse extends BaseResponse {

	public ArrayList<WechatReceiveMsgModel> WechatReceiveMsg;
	public String Total;//：总条数		string（50）
	public String Current;//：页码		string（50）

	public class WechatReceiveMsgModel implements Serializable {
		public String ReceiveMsgID;
		public String City;
		public String Content;
		public String Country;
		public String CreateTime;
		public String Headimgurl;
		public String Nickname;
		public String Province;
		public String Sex;
		public String GroupName;
		/**
		 * Primitive flags default to false when no value is set.
		 */
		public boolean IsReplied;
		public boolean IsMarkStar;
		public String Remark;
	}

}
