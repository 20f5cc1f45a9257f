/*
 * Home-page response, standalone rather than a BaseBean, whose BarMainInfo holds five lists:
 * banners, specials, posters with nested products, and two product lists. Four of the element
 * types carry an isFirst flag initialised to false, and nothing in this file ever changes it.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

public class BarMainPage{
	public boolean success;
	public String msg;
	public String resultCode;
	public BarMainInfo infos;
	
	public static class BarMainInfo{
		public ArrayList<Banner> banList;
		public ArrayList<Special> bList;
		public ArrayList<PosterRecm> gList;
		public ArrayList<StaffPicks> nProdList;
		public ArrayList<EveryoneBuy> sProdList;
	}
	
	public static class EveryoneBuy{
		public String sku;
		public String product_name;
		public String main_image;
		public String image_url;
		public String sales_price;
		/**
		 * Starts false on every new instance, and stays false unless code outside this class
		 * assigns it after loading.
		 */
		public boolean isFirst=false;
	}
	
	public static class StaffPicks{
		public String status;
		public String subtitle;
		public String product_name;
		public String ref_price;
		public String sku;
		public int category_id;
		public String brand_id;
		public String sales_price;
		public String image_url;
		public String main_image;
		public boolean isFirst=false;
	}
	
	public static class Special{
		public String b_id;
		public String i_url;
		public String s_url;
		public boolean isFirst=false;
	}
	
	public static class Banner{
		public int id;
		public String main_url;
		public String p_url;
		public String url;
		public String mobile_url;
	}
	
	public static class Product{
		public String sku;
		public String product_name;
		public String ref_price;
		public String sales_price;
		public String main_image;
		public String image_url;
	}
	
	public static class PosterRecm{
		/**
		 * b_id is an int here but a String in Special, so code that reads one type cannot be
		 * reused for the other unchanged.
		 */
		public int b_id;
		public String i_url;
		public String s_url;
		public ArrayList<Product> prodList;
		public boolean isFirst=false;
	}
	
}
