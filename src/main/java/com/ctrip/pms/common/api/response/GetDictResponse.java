/*
 * Response that carries a list of DictionaryInfo entries beside the base status.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.DictionaryInfo;

import java.util.List;

/** 
* @Description PMSAPI GetDictResponse
*/
public class GetDictResponse extends BaseResponse {

	public List<DictionaryInfo> DictList;
}
