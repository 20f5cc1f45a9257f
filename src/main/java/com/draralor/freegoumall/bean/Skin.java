package com.draralor.freegoumall.bean;

import java.io.Serializable;

/**
 * 肤质标签 (系统标签). Serializable, since the list goes to SkinSelectActivity in an intent.
 */
public class Skin implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;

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
}
