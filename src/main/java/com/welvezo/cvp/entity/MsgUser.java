/*
 * Read-only message author with a user name, image url, int gender and a type string.
 */
package com.welvezo.cvp.entity;

/**
 * 消息中的用户，type "3" 为医生
 */
public class MsgUser {

	private int gender;
	private String imageUrl;
	private String type;
	private String userName;

	public int getGender() {
		return gender;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getType() {
		return type;
	}

	public String getUserName() {
		return userName;
	}
}
