/*
 * Cart response that groups products by warehouse: each WareProd has a WareHouse header and a
 * Goods list. WareHouse and Goods set their selection flags to false in their constructors, and
 * Product starts limitNum at -1, so those values hold until changed.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

public class ShopCartInfo extends BaseBean {
	public Infos infos;
	
	private static final long serialVersionUID = 1L;
	
	public static class Infos {
		public ArrayList<WareProd> wareProd;
	}
	
	public static class WareProd {
		public WareHouse warehouse;
		public ArrayList<Goods> prodList;
	}
	
	public static class Goods {
		public String barId;
		public Product product;
		public int count;
		/**
		 * Selection flag for one item, separate from the warehouse-level isGroupSelected.
		 */
		public boolean isChildSelected;

		public Goods() {
			super();
			isChildSelected = false;
		}

	}
	
	public static class Product {
		public String mainImage;
		public String sku;
		public float salesPrice;
		public String productName;
		public String limitMin;
		public String limitNum;

		public Product() {
			super();
			limitNum = "-1";
		}
	}
	
	public static class WareHouse {
		public String warehouseName;
		public boolean isGroupSelected;
		
        public WareHouse() {
            super();
            isGroupSelected = false;
        }
	}

	
	
}
