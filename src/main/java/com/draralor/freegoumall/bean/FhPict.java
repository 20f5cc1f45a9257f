/*
 * Response carrying one picture record with a boolean state and two URL strings.
 */
package com.draralor.freegoumall.bean;

public class FhPict extends BaseBean {
	public static class Infos {
		public MyFhPict fhPict;
	}
	
	public static class MyFhPict {
		public boolean state;
		public String s_url;
		public String i_url;
	}
	
	private static final long serialVersionUID = 1L;
	
	public Infos infos;

}
