package com.draralor.freegoumall.bean;

import com.google.gson.annotations.SerializedName;

public class CenterNotify extends BaseBean {
	public static class Notifys {
		/**
		 * The JSON keys are the numbers 101 to 109, which are not valid Java names, so
		 * SerializedName maps each one. A missing key leaves 0.
		 */
		@SerializedName("101")public int notify101;
		@SerializedName("102")public int notify102;
		@SerializedName("103")public int notify103;
		@SerializedName("104")public int notify104;
		@SerializedName("105")public int notify105;
		@SerializedName("106")public int notify106;
		@SerializedName("107")public int notify107;
		@SerializedName("108")public int notify108;
		@SerializedName("109")public int notify109;
	}
	
	private static final long serialVersionUID = 1L;
	
	public Notifys infos;
}
