/*
 * Request that carries one guest contact record, plus the inherited hotel id, to add or update.
 */
package com.ctrip.pms.common.api.request;

import com.ctrip.pms.common.api.model.ContactInfo;

public class AddOrUpdateContactRequest extends BaseRequest {

    public ContactInfo GuestDetailDto;

}
