/*
 * Sets one option key and value for a user's device, which is identified by type and account.
 */
package com.ctrip.pms.common.api.request;

public class ModifyDeviceOptionRequest extends BaseRequest {

    public String PmsUserId;

    public String DeviceType;

    public String DeviceAccount;

    public String OptionKey;

    public String OptionValue;

}
