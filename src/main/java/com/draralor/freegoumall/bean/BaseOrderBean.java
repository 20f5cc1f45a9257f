/*
 * Alternate envelope for order responses, which reports tradeSatus and errorInfo instead of
 * BaseBean's fields.
 */
package com.draralor.freegoumall.bean;

import java.io.Serializable;

public class BaseOrderBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public boolean tradeSatus;
	public String errorInfo;

}
