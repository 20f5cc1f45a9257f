/*
 * Paged brand list that extends BaseBean, so the status fields sit beside totalPage, pageNumber,
 * totalRow and pageSize.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

public class LabelBrand extends BaseBean {

	private static final long serialVersionUID = 1L;
	public int totalPage;
	public int pageNumber;
	public int totalRow;
	public int pageSize;
	public ArrayList<Brand> list;
	
	public static class Brand {
		public String ename;
		public String name;
		public int id;
	}
}
