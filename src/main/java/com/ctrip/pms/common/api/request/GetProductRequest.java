/*
 * Request that lists the products of one product type for the hotel.
 */
package com.ctrip.pms.common.api.request;

public class GetProductRequest extends BaseRequest {
    public String ProductType;

}
