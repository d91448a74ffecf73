/*
 * Profile of the signed-in user, carried inside User. Fields with getters only (id, alias,
 * attentionUserNum, childBirthday, email, loginName, password, resetToken, type) cannot be changed
 * through this class. Name, mobile, gender, image, both backgrounds, approval flag and version
 * have setters, so local edits can update them before the profile is saved again.
 */
package com.welvezo.cvp.entity;

/**
 * 用户信息
 */
public class UserInfo {

	private String id;
	private String alias;
	/**
	 * A count kept as a string, so any numeric use must parse it and handle non-numeric or null
	 * text.
	 */
	private String attentionUserNum;
	private String babyBackgroud;
	private String backGroud;
	/**
	 * Kept as raw text; nothing here checks the date format.
	 */
	private String childBirthday;
	private String doctorApproved;	//"1" 医生已认证
	private String email;
	private String gender;
	private String imageUrl;
	private String loginName;
	private String mobile;
	private String password;
	private String resetToken;
	private String type;	//用户类型，"3"、"5" 为医生
	private String userName;
	private String version;

	public String getId() {
		return id;
	}

	public String getAlias() {
		return alias;
	}

	public String getAttentionUserNum() {
		return attentionUserNum;
	}

	public String getBabyBackgroud() {
		return babyBackgroud;
	}

	public void setBabyBackgroud(String babyBackgroud) {
		this.babyBackgroud = babyBackgroud;
	}

	public String getBackGroud() {
		return backGroud;
	}

	public void setBackGroud(String backGroud) {
		this.backGroud = backGroud;
	}

	public String getChildBirthday() {
		return childBirthday;
	}

	/**
	 * Raw string flag; "1".equals(getDoctorApproved()) tests it without risking a
	 * NullPointerException on null.
	 */
	public String getDoctorApproved() {
		return doctorApproved;
	}

	public void setDoctorApproved(String doctorApproved) {
		this.doctorApproved = doctorApproved;
	}

	public String getEmail() {
		return email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public String getResetToken() {
		return resetToken;
	}

	/**
	 * Returns the raw code; comparing as "3".equals(getType()) avoids a NullPointerException when
	 * type is null.
	 */
	public String getType() {
		return type;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
