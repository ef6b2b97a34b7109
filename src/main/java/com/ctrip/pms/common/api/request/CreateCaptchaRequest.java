/*
 * Request that gives the wanted captcha length; it carries no hotel id.
 */
package com.ctrip.pms.common.api.request;

public class CreateCaptchaRequest {
   public int CaptchaLength;
}
