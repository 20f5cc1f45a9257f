/*
 * Address response that carries both a list of BaseAddress entries and an Infos holding a single
 * addressId.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

public class AddressInfo extends BaseBean {
	
	public static class Infos {
		
		public String addressId;
	}
	
	private static final long serialVersionUID = 1L;
	
	public ArrayList<BaseAddress> addressList;
	public Infos infos;
	
}
