/*
 * Sale-page response, standalone rather than a BaseBean, holding a bargain image pair and a
 * product list with float prices.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

/**
 * 特卖界面内容
 */
public class SpecialSale {
	public boolean success;
	/**
	 * An int here, unlike the String msg of the other responses.
	 */
	public int msg;
	public SpecialSaleInfo infos;
	
	public static class SpecialSaleInfo{
		public SpcSaleBargain bargain;
		public ArrayList<SpcSaleProdList> prodList;
	}
	
	public static class SpcSaleProdList{
		public float refPrice;
		public String imageUrl;
		public String productName;
		public String mainImage;
		public float salesPrice;
		public String sku;
	}
	
	public static class SpcSaleBargain{
		public String mainImg;
		public String mobMainImg;
	}
}
