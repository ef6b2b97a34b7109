/*
 * Holds a growable list of message payloads plus an id that, being transient, is not kept when the
 * object is serialized.
 */
package com.ctrip.ubt.mobile.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Body implements Serializable{
	private static final long serialVersionUID = 6944711895802841485L;
	private List<Object> data;
	private transient int id;

	public Body(){
		data = new ArrayList<Object>();
	}

	/**
	 * 添加messages数据
	 */
	public void addData(Object obj) {
		data.add(obj);
	}

	public List<Object> getData(){
		return data;
	}

	public void setID(int _id){
		id = _id;
	}

	public int getID(){
		return id;
	}

	@Override
	public String toString(){
		// Every '=' in the list's text becomes ':', including any inside the values themselves.
		return data.toString().replace("=", ":");
	}

	public void setData(List<Object> data) {
		this.data = data;
	}
}
