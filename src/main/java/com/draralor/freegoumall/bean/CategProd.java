/*
 * Category product-list response that keeps its own success and msg fields; brandId is an int
 * here, while AddLikeProd keeps it as a String.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

public class CategProd {

	public boolean success;
	public String msg;
	public CategProdInfo infos;
	
	public static class CategProdInfo {
		public ArrayList<Product> prodList;
	}
	
	public static class Product {		
		public String status;	
		public int brandId;
		public String imageUrl;
		public String productName;
		public String salesPrice;
		public String refPrice;
		public String sku;
		public String mainImage;
	}
}
