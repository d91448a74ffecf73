/*
 * Serializable doctor profile that also carries per-viewer state: attention flags, follower count,
 * unread count, and a nested WebFavorite record. Most profile fields are read-only. Only
 * attention, countAttention, the two attention flags and unreadcount have setters, so those are
 * the values that can change after loading. Because the class is Serializable, a non-null
 * staffinfo must itself be serializable, or writing the object throws at runtime.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 医生（导医）信息
 * staffinfo 为医生的介绍记录
 */
public class Doctor implements Serializable {

	/**
	 * Declared explicitly, so that the serialization compatibility check does not depend on a
	 * value computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String attention;
	private String avatar;
	private String backgrounds;
	private String content;
	/**
	 * Counts are held as Strings, so any arithmetic on them, such as adding one after a follow,
	 * needs parsing first.
	 */
	private String countAttention;
	private String countService;
	/**
	 * Gender is a primitive int here and defaults to 0 when it is absent.
	 */
	private int gender;
	private String groupid;
	private String imageUrl;
	/**
	 * Two attention fields coexist, this boolean and the String isattention; each has its own
	 * setter, and nothing here keeps them in step.
	 */
	private boolean isAttention;
	private String isattention;
	private String name;
	private int profession;
	private String servernum;
	private WebFavorite staffinfo;
	private String tgtname;
	/**
	 * Kept as a String like the other counts and has a setter, so a viewer can reset it after
	 * reading messages.
	 */
	private String unreadcount;
	private String userName;

	public String getId() {
		return id;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getBackgrounds() {
		return backgrounds;
	}

	public String getContent() {
		return content;
	}

	public String getCountAttention() {
		return countAttention;
	}

	public void setCountAttention(String countAttention) {
		this.countAttention = countAttention;
	}

	public String getCountService() {
		return countService;
	}

	public int getGender() {
		return gender;
	}

	public String getGroupid() {
		return groupid;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public boolean getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(boolean isAttention) {
		this.isAttention = isAttention;
	}

	public String getIsattention() {
		return isattention;
	}

	public void setIsattention(String isattention) {
		this.isattention = isattention;
	}

	public String getName() {
		return name;
	}

	public int getProfession() {
		return profession;
	}

	public String getServernum() {
		return servernum;
	}

	public WebFavorite getStaffinfo() {
		return staffinfo;
	}

	public String getTgtname() {
		return tgtname;
	}

	public String getUnreadcount() {
		return unreadcount;
	}

	public void setUnreadcount(String unreadcount) {
		this.unreadcount = unreadcount;
	}

	public String getUserName() {
		return userName;
	}
}
