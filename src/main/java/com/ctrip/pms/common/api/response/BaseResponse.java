/*
 * Common base for API response objects. It holds a status made of an acknowledgement string and an
 * error list. Success, session expiry and the first error message are all derived from that
 * status. Subclasses add only their own payload fields.
 */
package com.ctrip.pms.common.api.response;

import java.util.List;

/** 
* @Description PMSAPI BaseResponse
*/
public class BaseResponse {

	public final static String ACK_SUCCESS = "Success";//返回信息success
	
	public final static String ERROR_SESSION_TIMEOUT = "SessionTimeout";//错误代码seessionTimeout

	public ResponseStatus ResponseStatus;
	
	
	public class ResponseStatus{
		public String Ack;
		public List<ResponseStatusError> Errors;
	}
	public class ResponseStatusError{
		public String ErrorCode;
		public String Message;
		
	}
	
	
	/**
	 * False when ResponseStatus is null; otherwise Ack must equal "Success" exactly,
	 * case-sensitive.
	 */
	public boolean isSuccess(){
		return ResponseStatus == null ? false : ACK_SUCCESS.equals(ResponseStatus.Ack);
	}
	
	
	/**
	 * Scans every error and matches "SessionTimeout" ignoring case, so "sessiontimeout" also
	 * counts; a null status or a null or empty error list gives false.
	 */
	public boolean isSessionExpired(){
		if(ResponseStatus != null && ResponseStatus.Errors != null && ResponseStatus.Errors.size() > 0){
			for(ResponseStatusError error : ResponseStatus.Errors){
				if(ERROR_SESSION_TIMEOUT.equalsIgnoreCase(error.ErrorCode)){
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Returns only the first error's Message, or null when there is no status or the error list is
	 * null or empty.
	 */
	public String getErrorMessage(){
		String message = null;
		if(ResponseStatus != null && ResponseStatus.Errors != null && ResponseStatus.Errors.size() > 0){
			ResponseStatusError error = ResponseStatus.Errors.get(0);
			message = error.Message;
		}
		return message;
	}
}
