/*
 * Read-only profile of one service staff member, with id, name, gender, image URL and remark.
 */
package com.welvezo.cvp.entity;

/**
 * 客服人员信息
 */
public class CustomerServiceInfo {

	private String id;
	private String gender;
	private String imageUrl;
	/**
	 * Unread count as an int that defaults to 0, whereas Doctor and ChatMessageForDoctor keep
	 * theirs as a String.
	 */
	private int noReadCount;
	private String remark;
	private String userName;

	public String getId() {
		return id;
	}

	public String getGender() {
		return gender;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getNoReadCount() {
		return noReadCount;
	}

	public String getRemark() {
		return remark;
	}

	public String getUserName() {
		return userName;
	}
}
