/*
 * Device registration response with a success flag and a message that reveals an existing binding.
 */
package com.ctrip.pms.common.api.response;

/**
 * 注册临时房间号对应空气质量设备号
 */
public class SmartAirRegisterDeviceResponse extends BaseResponse {
    public boolean IsSuccess;//	//是否成功		String(50)
    public String ResultMsg;

    /**判断是否已绑定 */
    public boolean hasBind(){
        // Exact, case-sensitive match; a null message gives false.
        return "Already bonded".equals(ResultMsg);
    }
}
