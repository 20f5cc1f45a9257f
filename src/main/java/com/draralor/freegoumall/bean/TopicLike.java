/*
 * Maps the liked-users reply: a status, a trade flag, and a result page with its number, the total
 * pages, and users with face, name and attention flag.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

/**
 * 点赞用户列表 (getTopicLiked). status 4000/5000 means the login has expired.
 */
public class TopicLike {

	public long status;
	public boolean tradeSatus;
	public Result result;

	public static class Result {
		public int pageNumber;
		public int totalPage;
		public ArrayList<TopicLikeItem> list;
	}

	public static class TopicLikeItem {
		public String customer_id;
		public String face;
		public String username;
		public int isAttention;
	}
}
