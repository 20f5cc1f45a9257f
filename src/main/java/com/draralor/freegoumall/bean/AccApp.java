/*
 * Holds a checkout response: the BaseBean status fields plus an Infos payload that groups the
 * ordered products, the coupons on offer and the saved addresses, with money totals as floats.
 * Every nested type implements Serializable with its own serialVersionUID. That lets the whole
 * tree, including the BaseAddress list, go through Java serialization; a new field of a
 * non-serializable type would break that.
 */
package com.draralor.freegoumall.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AccApp extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public Infos infos;
	
	public static class Infos implements Serializable {
		
		private static final long serialVersionUID = 1L;
		public String sign;
		public boolean isNew;
		public String houseName;
		public float coupons;
		public float tariff;
		public float postage;
		public float sum;
		public float prosum;
		public int reachPostage;//满多少免邮
		
		public ArrayList<OrderProduct> orderProducts;
		public ArrayList<Coupons> couponsList;
		public ArrayList<BaseAddress> addressList;
	}
	
	public static class OrderProduct implements Serializable {
		
		private static final long serialVersionUID = 1L;
		
		public Product product;
		public int quantity;
		public int actStock;
		public String sku;
	}
	
	public static class Product implements Serializable{
		
		private static final long serialVersionUID = 1L;
		public String product_name;
		public String main_image;
		/**
		 * Prices arrive as Strings here while the Infos totals are floats, so any arithmetic on
		 * them needs a parse first.
		 */
		public String sales_price;
		public String ref_price;
		public int warehouse_id;
		
	}
	public static class Coupons implements Serializable {
		
		private static final long serialVersionUID = 1L;
		public String id;
		public String description;
		public String value;
	}

}
