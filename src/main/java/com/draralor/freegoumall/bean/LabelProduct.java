/*
 * Paged list of entries, each with a name, an int id and an int bra_id.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

public class LabelProduct {
	public int totalPage;
	public int pageNumber;
	public int totalRow;
	public int pageSize;
	public ArrayList<Product> list;
	
	public static class Product {
		public String name;
		public int id;
		public int bra_id;
	}
}
