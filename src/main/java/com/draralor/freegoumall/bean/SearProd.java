/*
 * Search result response under BaseBean whose infos holds prodList; each SearProdItem keeps a sku,
 * name, image and a price stored as a String.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

/**
 * 搜索底下的产品列表项
 */
public class SearProd extends BaseBean {
	public SearProdInfos infos;
	
	private static final long serialVersionUID = 1L;
	
	public static class SearProdInfos {
		public ArrayList<SearProdItem> prodList;
		}

	public static class SearProdItem {
		public String sku;
		public String salesPrice;
		public String productName;
		public String mainImage;
	}
}
