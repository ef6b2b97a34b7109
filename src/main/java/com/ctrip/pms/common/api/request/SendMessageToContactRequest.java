/*
 * Sends a message to a guest about an order, with content and a template id.
 */
package com.ctrip.pms.common.api.request;

public class SendMessageToContactRequest extends BaseRequest {
    public String Content;
    public String GuestId;
    public String PmsOrderId;
    public String PmsUserId;
    public String TemplateId;
}
