/*
 * Request for dictionary entries of one type; it carries no hotel id.
 */
package com.ctrip.pms.common.api.request;

public class GetDictRequest {

    public String DictType;
}
