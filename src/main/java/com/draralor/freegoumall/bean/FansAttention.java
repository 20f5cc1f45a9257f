/*
 * Paged fan list with its paging counts at the top level rather than inside a nested page object.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

public class FansAttention {

	public ArrayList<FansAtt> list;
	public int totalPage;
	public int pageNumber;
	public int totalRow;
	public int pageSize;
	
	public static class FansAtt {
		public String face;
		public int num;
		public int customer_id;
		public int isAttention;
		public String username;
		public int tnum;
		public int anum;
	}
}
