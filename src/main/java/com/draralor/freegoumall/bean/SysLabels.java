/*
 * List of labels, each with a category, name, p_name, id, type and index.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

public class SysLabels {
	public ArrayList<Label> sysLabels;
	
	public static class Label {
		public String category;
		public String name;
		public String p_name;
		public int id;
		public int type;
		public int index;
	}
}
