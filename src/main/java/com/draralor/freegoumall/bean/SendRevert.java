/*
 * Reply response whose Infos carries the stored Revert, with its ids, parent ids, names and a long
 * time, plus a face string.
 */
package com.draralor.freegoumall.bean;

public class SendRevert extends BaseBean {
	public static class Revert {
		public String customerId;
		public String pCustomerId;
		public String topicId;
		public String id;
		public String pId;
		public String pName;
		public String customerName;
		public long time;
	}
	
	public static class Infos {
		public Revert revert;
		public String face;
	}
	
	private static final long serialVersionUID = 1L;
	public Infos infos;

}
