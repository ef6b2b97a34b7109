/*
 * Image-captcha reply: the captcha's ID and its image as base64.
 */
package com.ctrip.pms.common.api.response;

/**
 * 图片验证码-返回数据
 */
public class CreateCaptchaResponse extends BaseResponse {

    public String CaptchaID;                                // 图片ID

    public String CaptchaImage;                             // 验证码图片base64

}
