/*
 * Paged list of reply entries under a BaseOrderBean envelope. It has the same shape as CenterLiked
 * but adds the parent fields p_id, p_name and p_customer_id and a message.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

public class CenterRevert extends BaseOrderBean {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Declared here because BaseOrderBean has no status field.
	 */
	public long status; 
	public Reverts reverts;
	
	public static class Reverts {
		public int pageNumber;
		public int totalPage; 
		public int pageSize;
		public int totalRow;
		public ArrayList<UserRevert> list;
	}
	
	public static class UserRevert {
		public String customer_id;
		public String topic_id;
		public long time;
		public String face;
		public String customer_name;
		public String p_name;
		public int type;
		public String topic;
		public long likes;
		public String p_id;
		public String id;
		public long created;
		public String p_customer_id;
		public String face_image;
		public String message;
	}
}
