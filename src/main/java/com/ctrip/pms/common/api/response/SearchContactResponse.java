/*
 * Contact search response holding a list of ContactInfo entries.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.ContactInfo;

import java.util.ArrayList;

/**
 * 常用联系人搜索返回数据
 */
public class SearchContactResponse extends BaseResponse {

	public ArrayList<ContactInfo> ContactList;

	@Override
	public String toString() {
		// Appends the base response's toString after a space following the list text.
		return "SearchContactResponse" + "{"
				+ "ContactList=" + ContactList
				+ "} " + super.toString();
	}

}
