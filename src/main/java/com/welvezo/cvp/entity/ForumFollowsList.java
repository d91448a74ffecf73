/*
 * Followed-user entry with a read-only id and name, plus a mutable choose flag that defaults to
 * false.
 */
package com.welvezo.cvp.entity;

/**
 * 关注列表条目
 */
public class ForumFollowsList {

	private String id;
	private boolean choose;
	private String userName;

	public String getId() {
		return id;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

	public String getUserName() {
		return userName;
	}
}
