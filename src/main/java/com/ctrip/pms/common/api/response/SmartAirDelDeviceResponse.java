package com.ctrip.pms.common.api.response;

/**
 * 删除临时房间对应设备：附加清除对应uuid
 */
public class SmartAirDelDeviceResponse extends BaseResponse {
	public boolean IsSuccess;//	//成功非零 否则失败		string(50)
}
