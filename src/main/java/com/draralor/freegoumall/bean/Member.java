/*
 * Paged member record list under a BaseOrderBean envelope. Each record has a long time, int
 * creditInterval and expInterval values, and a description.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

public class Member extends BaseOrderBean {
	
	private static final long serialVersionUID = 1L;
	
	public Record record;
	
	public static class Record {
		public ArrayList<MemberRecord> list;
		public int totalPage;
	}
	
	public static class MemberRecord {
		public long time;
		public int creditInterval;
		public int expInterval;
		public String description;
		
	}
}
