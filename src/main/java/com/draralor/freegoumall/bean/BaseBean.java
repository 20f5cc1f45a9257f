/*
 * Common status envelope that response beans extend to inherit success, resultCode, msg and
 * status.
 */
package com.draralor.freegoumall.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public boolean success;
	public String resultCode;
	public String msg;
	public long status;
}
