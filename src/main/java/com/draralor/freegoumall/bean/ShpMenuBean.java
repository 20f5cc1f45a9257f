/*
 * Menu entry that pairs a categoryId and a name with an int imageId.
 */
package com.draralor.freegoumall.bean;

public class ShpMenuBean {
	public int categoryId;
	public String name;
	public int imageId;
}
