/*
 * Response whose payload is a single integer isAttention flag.
 */
package com.draralor.freegoumall.bean;

public class AddAttention extends BaseBean {
	public static class Infos {
		
		public int isAttention;
		
	}
	
	private static final long serialVersionUID = 1L;
	public Infos infos;
}
