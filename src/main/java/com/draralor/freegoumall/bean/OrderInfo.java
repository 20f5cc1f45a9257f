/*
 * Paged order list: OrderHeadInfo carries the resultCode and paging values, and each
 * OrderProductList entry is one order with its products.
 */
package com.draralor.freegoumall.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderInfo {

	public OrderHeadInfo info;
	public ArrayList<OrderProductList> orderProductList;
	
	public static class OrderHeadInfo {
		
		public String resultCode;
		public String total;
		public int totalPage;
		/**
		 * pageNum and pageSize are Strings while totalPage is an int, so they need a parse before
		 * any page arithmetic.
		 */
		public String pageNum;
		public String pageSize;
	}
	
	public static class OrderProductList {
		
		public String order_num;
		public String grand_total;
		public int order_status;
		public int whetherAfterSale;//是否允许申请售后--0:不能，1:可以
		public String warehouse_name;
		public ArrayList<Products> products;
	}
	
	/**
	 * Only this nested type is Serializable.
	 */
	public static class Products implements Serializable {
		
		private static final long serialVersionUID = 1L;
		public String sales_price;
		public String order_num;
		public String tariff;
		public String product_price;
		public String warehouse_name;
		/**
		 * A String here but an int in OrderProductList.order_status.
		 */
		public String order_status;
		public String product_name;
		public String quantity;
		public String image_url;
		public String sku;
	}
}
