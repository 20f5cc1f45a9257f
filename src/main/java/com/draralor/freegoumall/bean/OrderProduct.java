/*
 * Paged product list; each entry has a brand name, a price, a sku and a long created value. It is
 * a different type from AccApp.OrderProduct, so imports must pick the right one.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

public class OrderProduct {
	public int totalPage;
	public int pageNumber;
	public int pageSize;
	public ArrayList<Product> list;

	public static class Product {
		public String brand_name;
		public String sales_price;
		public String sku;
		public String subtitle;
		public String main_image;
		public String product_name;
		public long created;
	}

}
