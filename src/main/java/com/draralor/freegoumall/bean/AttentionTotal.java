/*
 * Profile summary response whose infos is a single Attention record rather than an Infos wrapper.
 */
package com.draralor.freegoumall.bean;

public class AttentionTotal extends BaseBean {
	
	public static class Attention {
		public int customer_id;
		public int num;
		public int anum;
		public String username;
		public int credit;
		public String background;
		public String face;
		/**
		 * Held as an int, like AddAttention's flag, not as a boolean.
		 */
		public int isAttention;
	}
	private static final long serialVersionUID = 1L;
	public Attention infos;
}
