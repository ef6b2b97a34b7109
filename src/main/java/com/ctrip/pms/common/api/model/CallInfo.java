/*
 * Serializable call record holding an id, contact name and phone, and a check-out value kept as
 * text; toString prints all four fields.
 */
package com.ctrip.pms.common.api.model;

import java.io.Serializable;

public class CallInfo  implements Serializable{
	private static final long serialVersionUID = 660593473780932806L;
	public long id;
	public String ContactName;
	public String CheckOut;
	public String ContactPhone;
	@Override
	public String toString() {
		return "CallInfo [id=" + id + ", CheckOut=" + CheckOut
				+ ", ContactName=" + ContactName + ", ContactPhone="
				+ ContactPhone + "]";
	}
	
}
