/*
 * Serializable saved-address record used by the checkout and address responses.
 */
package com.draralor.freegoumall.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseAddress implements Serializable {

	private static final long serialVersionUID = 1L;
	public String customerId;
	public String addressee;
	public String telephone;
	public String province;
	public String city;
	public String district;
	public String zip;
	public String detail;
	public String addressId;
	public String certNo;
	@SerializedName("default") public boolean isDefault;
	
}
