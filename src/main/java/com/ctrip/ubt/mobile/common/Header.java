/*
 * Describes a message group by type, version and a list of common values, and acts as the cache
 * key in DispatcherContext through its equals and hashCode.
 */
package com.ctrip.ubt.mobile.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Header implements Serializable{
	private static final long serialVersionUID = 3951824078127639173L;
	private String type;
	private String version;
	private List<Object> common;

	/**
	 * Leaves common null, so addCommon and hashCode throw until setCommon supplies a list.
	 */
	public Header(){}

	public Header(String type, String version){
		this.type = type;
		this.version = version;
		common = new ArrayList<Object>();
	}


	public void addCommon(Object obj) {
		common.add(obj);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<Object> getCommon(){
		return common;
	}

	public void setCommon(List<Object> common){
		this.common = common;
	}

	@Override
	public boolean equals(Object obj){
		if(obj != null && obj instanceof Header){
			Header h = (Header)obj;
			// Equal only when both type and version are non-null and match and the common lists
			// are equal.
			if(type != null && type.equals(h.type)
					&& version != null && version.equals(h.version)
					&& common.equals(h.common)){
				return true;
			}
		}
		return false;
	}


	@Override
	public int hashCode(){
		StringBuffer sb = new StringBuffer();
		// Hashes the concatenated text, so the hash follows the common list's current contents.
		sb.append(type).append(version).append(common.toString());
		return sb.toString().hashCode();
	}

}
