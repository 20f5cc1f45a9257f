/*
 * Paged discount list. tradeSatus is a String here, unlike the boolean in BaseOrderBean, and the
 * paging counts are Strings too.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

public class DiscountInfo {
	public String tradeSatus;
	public DiscountPage page;
	
	public static class DiscountPage {
		public String totalRow;
		public String totalPage;
		public ArrayList<Discount> list;
	}
	
	public static class Discount {
		public String gstatus;
		public String cstatus;
		public String type;
		public String value;
		public String begin;
		public String end;
		public String require;
	}
}
