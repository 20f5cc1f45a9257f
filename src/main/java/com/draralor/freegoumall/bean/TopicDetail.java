package com.draralor.freegoumall.bean;

import java.util.ArrayList;

/**
 * 话题详情 (getTopicDetail). Flat, no envelope.
 */
public class TopicDetail {

	public int recommend;
	public String customer_id;
	public String customer_name;
	public String face;
	public long time;
	public int isAttention;
	public int isLikes;
	public String message;
	public String labelnames;
	public long likes;
	public long clicks;
	public ArrayList<ProductDetailMainImage> imageList;
	/**
	 * Users who liked the topic.
	 */
	public ArrayList<TopicFace> faceList;
	/**
	 * Linked product, sku "" when there is none.
	 */
	public String sku;
	public String main_image;
	public String product_name;
	public String subtitle;
	public String sales_price;
	public String ref_price;
	public ArrayList<TopicRevert> revertList;
	public ArrayList<TopicProduct> productList;

	public static class TopicFace {
		public String customer_id;
		public String face;
	}

	public static class TopicProduct {
		public String sku;
		/**
		 * Comma separated image URLs.
		 */
		public String mainImage;
		public String productName;
		public String refPrice;
		public String salesPrice;
	}

	/**
	 * A reply. p_id/p_name are the replied-to user, empty for a reply to the topic itself.
	 */
	public static class TopicRevert {
		public String id;
		public String customer_id;
		public String customer_name;
		public String face;
		public String message;
		public long time;
		public String topic_id;
		public String p_id;
		public String p_name;
	}
}
