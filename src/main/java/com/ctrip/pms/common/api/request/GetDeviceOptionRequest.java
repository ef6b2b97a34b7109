/*
 * Request that reads a user's device options by device type and account.
 */
package com.ctrip.pms.common.api.request;

public class GetDeviceOptionRequest extends BaseRequest {

    public String PmsUserId;

    public String DeviceType;

    public String DeviceAccount;

}
