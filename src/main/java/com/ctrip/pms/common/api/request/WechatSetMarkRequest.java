/*
 * Request fields naming a token, a supplier that defaults to "pms", and one received message ID.
 */
package com.ctrip.pms.common.api.request;

/** 
* @Description PMSAPI WechatSetMarkRequest
*/
public class WechatSetMarkRequest extends BaseRequest{
	public String Token;
	public String Supplier = "pms";
	public String ReceiveMsgID;
}
