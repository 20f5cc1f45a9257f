package com.draralor.freegoumall.bean;

import java.util.ArrayList;

/**
 * 话题列表 (getTopicList, getTopicSelected, getUserLikeTopicUrl). status 4000/5000 means the login
 * has expired.
 */
public class TopicList {

	public long status;
	public int pageNumber;
	public int totalPage;
	public int totalRow;
	public ArrayList<Topic> list;

	/**
	 * One row. User posts (type 1) fill customer_*, message, labelnames, main_image, star; official
	 * articles (type 0) fill title, face_image, label_type, detail; liked-topic rows fill topic_id,
	 * topic, username.
	 */
	public static class Topic {
		public String id;
		public int type;
		public long time;
		public String customer_id;
		public String customer_name;
		public String face;
		public int isAttention;
		public String main_image;
		public String message;
		public String labelnames;
		public int star;
		public long likes;
		public long clicks;
		public long revertNum;
		public String title;
		public String face_image;
		public int label_type;
		public String detail;
		public String topic_id;
		public String topic;
		public String username;
		/**
		 * Client side only: whether the row is shown unfolded.
		 */
		public boolean isExpand;
	}
}
