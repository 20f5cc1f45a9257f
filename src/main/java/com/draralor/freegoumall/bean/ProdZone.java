/*
 * Product-zone list response with float prices. It keeps its own success and msg rather than
 * extending BaseBean.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

public class ProdZone {
	public boolean success;
	public String msg;
	public ProdZoneInfo infos;
	
	public static class ProdZoneInfo {
		public ArrayList<Product> prodList;
	}
	
	public static class Product {
		public float salesPrice;
		public String productName;
		public String sku;
		public float refPrice;
		public String mainImage;
	}
}
