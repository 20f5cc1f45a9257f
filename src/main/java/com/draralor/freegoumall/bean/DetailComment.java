/*
 * Product-review page response. Its Infos holds the paging numbers, the picture and no-picture
 * counts, and a list of Comment entries, each with its own Picture list.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

public class DetailComment extends BaseBean {
	
	private static final long serialVersionUID = 1L;
	public Infos infos;
	
	public static class Infos {
	public int total;
	public int picCount;
	public int noPicCount;
	public int pageNum;
	public int pageSize;
	public int totalPage;
	public ArrayList<Comment> list;
	}

	public static class Comment {
		public int recommend;
		public String created;
		public String sku;
		public String updated;
		public long customer_id;
		public String username;
		public String remark_content;
		public String order_num;
		public long comment_id;
		public ArrayList<Picture> pictureList;
	}
	public static class Picture {
		/**
		 * Picture times are longs while Comment's created and updated are Strings, so the two need
		 * different handling.
		 */
		public long commentId;
		public long updated;
		public long created;
		public long pictureId;
		public String imageUrl;
	}
}
