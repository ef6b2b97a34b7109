/*
 * Payment status response whose success check reports the WeChat pay result.
 */
package com.ctrip.pms.common.api.response;

/**
 * 订单支付状态返回数据，可通过该接口获取订单处于待支付或者已支付的状态
 */
public class GetWechatPayResultResponse extends BaseResponse {

	public String PayResult;// 微信支付状态。SUCCESS“已支付”,NOPAY“待支付”

	/**
	 * True only when PayResult is exactly SUCCESS; null or any other value, such as NOPAY, gives
	 * false.
	 */
	@Override
	public boolean isSuccess() {
		return "SUCCESS".equals(this.PayResult);
	}

}
