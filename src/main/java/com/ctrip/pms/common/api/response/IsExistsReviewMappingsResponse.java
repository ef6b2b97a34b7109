/*
 * Response data with a single string stating whether review mappings exist.
 */
package com.ctrip.pms.common.api.response;

public class IsExistsReviewMappingsResponse extends BaseResponse {

	public String Result;//	存在：全部推送、存在：未推送、不存在				String(50)

}
