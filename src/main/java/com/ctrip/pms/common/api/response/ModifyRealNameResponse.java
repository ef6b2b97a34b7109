/*
 * Response data for a real-name change with a single boolean result.
 */
package com.ctrip.pms.common.api.response;

public class ModifyRealNameResponse extends BaseResponse {

	/**
	 * 修改结果。0为修改失败，1为修改成功
	 */
	public boolean result;

}
