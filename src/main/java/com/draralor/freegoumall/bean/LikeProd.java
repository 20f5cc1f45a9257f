/*
 * Response wrapping one Prod entry with int counts, String pre_time and d_time, and a nested
 * Product whose prices are Strings.
 */
package com.draralor.freegoumall.bean;

public class LikeProd {
	public boolean success;
	public String msg;
	public LikeProdInfo infos;
	
	public static class LikeProdInfo {
		public Prod prod;
	}
	
	public static class Prod {
		public int id;
		public String sta;
		public int quantity;
		/**
		 * A String here, while ProdDetailPage.LikePro holds the same-named pre_time and d_time as
		 * longs.
		 */
		public String pre_time;
		public String url;
		public int total;
		public int tot_num;
		public String d_time;
		public String title;// 专区的名称
		public Product product;
	}
	public static class Product {
		public String subtitle;
		public String productName;
		public String salesPrice;
		public String refPrice;
		public String mainImage;
		public String sku;
		public String imageUrl;
	}
}
