/*
 * Foundation info request; its flag chooses whether to load everything.
 */
package com.ctrip.pms.common.api.request;

public class GetFoundationInfoRequest extends BaseRequest {
    public boolean IsLoadAll;
}
