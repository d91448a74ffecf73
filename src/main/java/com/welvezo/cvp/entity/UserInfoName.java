/*
 * Immutable wrapper for one user name, set once in the constructor.
 */
package com.welvezo.cvp.entity;

/**
 * 点赞用户名
 */
public class UserInfoName {

	private String userName;

	public UserInfoName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
