/*
 * Product-detail response whose Infos groups the product, the brand, the warehouse name, a Count
 * quantity and a LikePro record.
 */
package com.draralor.freegoumall.bean;

public class ProdDetailPage extends BaseBean {

	public static class Infos {
		public Product product;
		public Brand brand;
		public Warehouse warehouse;
		public Count count;
		public LikePro likePro;
	}
	
	public static class Product {
		/**
		 * Prices are floats here, but Strings in many other product types, such as SearProd and
		 * LikeProd.
		 */
		public float limPrice;
		public String limitMin;
		public String imageUrl;
		public float salesPrice;
		public String productName;
		public String status;
		public float refPrice;
		public String shopCartAdd;
		public String subtitle;
		public String mainImage;
		
		public String limitNum;
		/**
		 * limitNum starts as -1, so it reads -1 unless a later assignment replaces it.
		 */
		public Product() {
			super();
			limitNum = "-1";
		}
		
	}
	
	public static class Brand {
		public int brandId;
		public String brandName;
		public String brandImage;
		public int supplierId;
		public int sortOrder;
	}
	
	public static class Warehouse {
		public String warehouseName;
	}
	
	public static class Count {
		public int quantity;
	}
	
	public static class LikePro {
		/**
		 * pre_time and d_time are longs here, but Strings in LikeProd.Prod.
		 */
		public long pre_time;
		public int total;
		public int quantity;
		public long d_time;
		public String sta;
		public int tot_num;
		public String state;
	}
	
	
	private static final long serialVersionUID = 1L;
	public Infos infos;
	

}
