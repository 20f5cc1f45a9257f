/*
 * Standalone response, not a BaseBean, that wraps one label's id and name.
 */
package com.draralor.freegoumall.bean;

public class AddLabel {
	public boolean success;
	public LabelInfo infos;
	
	public static class LabelInfo {
		public Lable label;
	}
	
	public static class Lable {
		public int id;
		public String name;
	}
}
