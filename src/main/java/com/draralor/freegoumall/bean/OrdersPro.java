/*
 * Product list in which each Products entry nests a Product holding quantity and productId as
 * Strings.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

public class OrdersPro {

	public ArrayList<Products> productList;
	
	public static class Product {
		public String quantity;
		public String productId;
	}
	
	public static class Products {
		public String productName;
		public String mainImage;
		public Product orderProducts;
	}
}
