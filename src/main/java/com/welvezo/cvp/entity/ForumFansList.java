/*
 * Fan list entry whose profile fields are read-only; only isAttention has a setter, so the follow
 * state can change after loading while the rest stays fixed.
 */
package com.welvezo.cvp.entity;

/**
 * 粉丝列表条目
 */
public class ForumFansList {

	private String id;
	private String birthDate;
	private String contents;
	private String createDate;
	private int gender;
	private String imageUrl;
	/**
	 * Attention is a String here, while Doctor keeps both a boolean and a String form of it.
	 */
	private String isAttention;
	private String userName;

	public String getId() {
		return id;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public String getContents() {
		return contents;
	}

	public String getCreateDate() {
		return createDate;
	}

	public int getGender() {
		return gender;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(String isAttention) {
		this.isAttention = isAttention;
	}

	public String getUserName() {
		return userName;
	}
}
