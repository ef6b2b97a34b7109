/*
 * Response that carries a list of Commodity entries named ProductList.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.Commodity;

import java.util.List;

/** 
* @Description PMSAPI GetProductResponse
*/
public class GetProductResponse extends BaseResponse{
	
	public List<Commodity> ProductList;

}
