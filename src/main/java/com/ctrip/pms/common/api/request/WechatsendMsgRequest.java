/*
 * Request fields pairing a received message ID with reply Content, plus a token and a supplier
 * that defaults to "pms".
 */
package com.ctrip.pms.common.api.request;

/** 
* @Description PMSAPI WechatsendMsgRequest
*/
public class WechatsendMsgRequest extends BaseRequest{
	public String Token;
	public String Supplier = "pms";
	public String ReceiveMsgID;
	public String Content;
}
