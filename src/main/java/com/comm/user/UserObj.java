/*
 * Mutable record of one account's profile and balances, filled from a server reply or from
 * preferences and written back by User. equals compares every field, using null-aware checks for
 * the strings.
 */
package com.comm.user;

/**
 * 用户资料（会员或本机激活账户）
 */
public class UserObj {
	public String userID;
	public String userKey;
	public String mobile;
	public String pwd;
	public String nickName;
	/** "男"/"女" */
	public String sex;
	public String city;
	public String address;
	/** yyyy-MM-dd */
	public String birthday;
	public String education;
	public String qq;
	public String email;
	/** 会员账户余额（文） */
	public int money;
	/** 激活账户余额（文） */
	public int jmoney;
	/** >0 VIP，-2 已到期，其它 普通会员 */
	public int vipstate;
	/** VIP剩余天数 */
	public int days;

	/**
	 * Only a positive vipstate counts, so -2 (expired) and 0 are not VIP.
	 */
	public boolean isVIP() {
		return vipstate > 0;
	}

	/**
	 * 逐项比较资料
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof UserObj))
			return false;
		UserObj u = (UserObj) o;
		return same(userID, u.userID) && same(userKey, u.userKey)
				&& same(mobile, u.mobile) && same(pwd, u.pwd)
				&& same(nickName, u.nickName) && same(sex, u.sex)
				&& same(city, u.city) && same(address, u.address)
				&& same(birthday, u.birthday) && same(education, u.education)
				&& same(qq, u.qq) && same(email, u.email) && money == u.money
				&& jmoney == u.jmoney && vipstate == u.vipstate
				&& days == u.days;
	}

	/**
	 * Two nulls are equal; a null and a non-null value are not.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
