/*
 * Response nested three levels deep through infos, prod and product. Callers must null-check each
 * level before reading the product's sku, names or prices, all of which are held as Strings.
 */
package com.draralor.freegoumall.bean;

public class AddLikeProd {
	public boolean success;
	public String msg;
	public AddLikeProdInfo infos;
	
	public static class AddLikeProdInfo {
		public Prod prod;
	}
	public static class Prod {
		public Product product;
	}
	public static class Product {
		public String sku;
		public String brandId;
		public String productName;
		public String mainImage;
		public String salesPrice;
		public String limPrice;
		public String refPrice;
		public String imageUrl;
		public String status;
	}
}
