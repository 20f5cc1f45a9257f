/*
 * Login response that reuses UserInfo's customer and member types alongside a freetoken string.
 */
package com.draralor.freegoumall.bean;

public class Login extends BaseBean {
	public static class Infos {
		public UserInfo.UserInfoCustomer customer;
		public UserInfo.UserInfoMember member;
		public String freetoken;
	}
	
	private static final long serialVersionUID = 1L;
	public Infos infos;

}
