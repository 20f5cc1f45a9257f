package com.draralor.freegoumall.bean;

import java.io.Serializable;

/**
 * 功效标签 (系统标签); pName is the name of the category label it belongs to. Serializable, since
 * the list goes to CategorySelectActivity in an intent.
 */
public class EffectModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String pName;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getpName() {
		return pName;
	}
	public void setpName(String pName) {
		this.pName = pName;
	}
}
