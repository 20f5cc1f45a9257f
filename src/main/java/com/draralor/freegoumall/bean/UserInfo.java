package com.draralor.freegoumall.bean;

/**
 * 用户信息 (getPerson). The nested types are also the customer/member of Login.Infos.
 */
public class UserInfo {

	public boolean isSuccess;
	public UserInfoCustomer customer;
	public UserInfoMember member;

	public static class UserInfoCustomer {
		public String customerId;
		public String displayName;
		public String telephone;
	}

	public static class UserInfoMember {
		public int memberId;
		public String face;
		/**
		 * 0 unknown, 1 male, 2 female.
		 */
		public int sex;
		public long birthday;
		public long credit;
		public long exp;
		public int level;
		public String levelStr;
	}
}
