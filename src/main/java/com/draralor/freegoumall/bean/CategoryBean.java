/*
 * Category response with one flat list. Every Category field, including parentID, level and
 * sortOrder, is a String, so building a tree or sorting needs a parse first.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

public class CategoryBean {

	public boolean success;
	public String msg;
	public CategoryInfo infos;
	
	public static class CategoryInfo{
		public ArrayList<Category> category;
	}
	
	public static class Category{
		public String parentID;
		public String status;
		public String byname;
		public String categoryName;
		public String categoryId;
		public String updated;
		public String created;
		public String level;
		public String sortOrder;
	}
}
