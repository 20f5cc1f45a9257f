/*
 * Response whose payload is a single integer cart count.
 */
package com.draralor.freegoumall.bean;

public class CartCount extends BaseBean {
	public static class Infos {
		public int count;
	}
	
	private static final long serialVersionUID = 1L;
	public Infos infos;
}
