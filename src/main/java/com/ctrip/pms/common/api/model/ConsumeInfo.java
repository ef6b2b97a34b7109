/*
 * Plain holder for one consumption entry, with date, type and money all stored as ints.
 */
package com.ctrip.pms.common.api.model;

public class ConsumeInfo {
	public String remark;
	public int Date;
	public int type;
	public int money;
}
