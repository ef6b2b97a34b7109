/*
 * Pairs a Header, which holds type, version and common values, with a Body of positional data for
 * one tracking record; the converters fill both and read them back by index.
 */
package com.ctrip.ubt.mobile.common;

import java.io.Serializable;
import java.util.List;

public class UBTData implements Serializable {
	
	private static final long serialVersionUID = 8684954330030395365L;
	private Header header;
	private Body body;

	public UBTData(String type,String version){
		header = new Header(type,version);
		body = new Body();
	}
	
	/**
	 * Leaves type and version null; setHeader can fill them in later.
	 */
	public UBTData() {
		this(null,null);
	}
	
	public void setHeader(String type,String version){
		header.setType(type);
		header.setVersion(version);
	}
	
	public void addCommon(Object value) {
		header.addCommon(value);
	}

	public void addBody(Object value) {
		body.addData(value);
	}

	public void putBody(List<Object> data) {
		body.setData(data);
	}

	public Header getHeader() {
		return this.header;
	}

	public Body getBody() {
		return this.body;
	}
	
	/**
	 * Delegates to the body; the monitor cache builder uses it to record each body's input
	 * position.
	 */
	public void setID(int id) {
		this.body.setID(id);
	}
	
	public void setHeader(Header header){
		this.header = header;
	}
	
	public void setBody(Body body){
		this.body = body;
	}
}
