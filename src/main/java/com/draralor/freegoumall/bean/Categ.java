package com.draralor.freegoumall.bean;

import java.io.Serializable;

/**
 * 商品类别标签 (系统标签). Serializable, since the list goes to CategorySelectActivity in an intent.
 */
public class Categ implements Serializable {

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
