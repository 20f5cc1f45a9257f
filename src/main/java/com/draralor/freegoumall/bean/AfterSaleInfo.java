/*
 * After-sale list response in which each AfterSales entry pairs an AfterSale record with text
 * fields, a warehouse name and a short product view.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

public class AfterSaleInfo {

	public ArrayList<AfterSales> afterSaleList;
	
	public static class AfterSales {
		
		/**
		 * Text fields kept next to the status and reason fields of the nested AfterSale.
		 */
		public String statusStr;
		public String reasonStr;
		public String warehouseName;
		public AfterSale afterSale;
		public Product product;
	}
	
	/**
	 * Every field, including quantity and the dates, is a String, so counts and times need parsing
	 * before use.
	 */
	public static class AfterSale {
		public String quantity;
		public String reason;
		public String status;
		public String productId;
		public String orderNum;
		public String orderId;
		public String customerId;
		public String created;
		public String updated;
		
	}
	
	public static class Product {
		public String productName;
		public String refPrice;
		public String mainImage;
		public String salesPrice;
	}
}
