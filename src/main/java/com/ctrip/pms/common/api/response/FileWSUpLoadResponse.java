/*
 * Response with IsSuccess and Path strings; IsSuccess is separate from the inherited isSuccess()
 * check.
 */
package com.ctrip.pms.common.api.response;

public class FileWSUpLoadResponse extends BaseResponse{
	
	public String IsSuccess;
	public String Path;

}
