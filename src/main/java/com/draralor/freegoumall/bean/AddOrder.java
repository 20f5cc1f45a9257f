/*
 * Order-creation result: the BaseOrderBean status plus the new order's number and grand total.
 */
package com.draralor.freegoumall.bean;

public class AddOrder extends BaseOrderBean {

	private static final long serialVersionUID = 1L;
	public Order order;
	
	public static class Order {
		
		public String orderNum;
		public String grandTotal;
	}

}
