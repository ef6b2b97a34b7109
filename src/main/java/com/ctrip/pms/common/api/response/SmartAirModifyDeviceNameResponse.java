/*
 * Response data for renaming a temporary room's device, holding a single success flag.
 */
package com.ctrip.pms.common.api.response;

/**
 * 修改临时房间对应设备名称
 */
public class SmartAirModifyDeviceNameResponse extends BaseResponse {
    public boolean IsSuccess;//	//是否成功		String(50)
}
