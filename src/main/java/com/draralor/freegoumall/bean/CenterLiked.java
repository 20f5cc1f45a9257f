/*
 * Paged list of liked-topic entries under a BaseOrderBean envelope.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

public class CenterLiked extends BaseOrderBean {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Declared here because BaseOrderBean has no status field of its own.
	 */
	public long status;
	public Reverts reverts;
	
	public static class Reverts {
		public int pageNumber;
		public int totalPage;
		public int pageSize;
		public int totalRow;
		/**
		 * pageNumber, totalPage, pageSize and totalRow describe the paging, and this list holds
		 * the entries of one page.
		 */
		public ArrayList<UserLiked> list;
	}
	
	public static class UserLiked {
		public String customer_id;
		public String topic_id;
		public long time;
		public String face;
		public String username;
		public int type;
		public String topic;
		public long likes;
		public String id;
		public long created;
		public String face_image;
		public int isAttention;
	}

}
