/*
 * Serializable profile with the same seventeen fields as UserInfo, filled through setters after a
 * lookup by id. Every field has a setter, but only attentionUserNum, backGroud, gender, imageUrl
 * and userName can be read back through this class. No conversion to or from UserInfo exists here,
 * so moving data between the two means copying field by field.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 按 id 查询到的用户信息
 */
public class UserInfoById implements Serializable {

	/**
	 * A fixed version id keeps serialized forms readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The id is a string here, unlike the numeric ids of RegionModel and VacRegionModel.
	 */
	private String id;
	private String alias;
	private String attentionUserNum;
	private String babyBackgroud;
	private String backGroud;
	private String childBirthday;
	private String doctorApproved;
	private String email;
	private String gender;
	private String imageUrl;
	private String loginName;
	private String mobile;
	private String password;
	private String resetToken;
	private String type;
	private String userName;
	private String version;

	public void setId(String id) {
		this.id = id;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * A count kept as text; parse it before any arithmetic and handle null.
	 */
	public String getAttentionUserNum() {
		return attentionUserNum;
	}

	public void setAttentionUserNum(String attentionUserNum) {
		this.attentionUserNum = attentionUserNum;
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

	public void setChildBirthday(String childBirthday) {
		this.childBirthday = childBirthday;
	}

	public void setDoctorApproved(String doctorApproved) {
		this.doctorApproved = doctorApproved;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setResetToken(String resetToken) {
		this.resetToken = resetToken;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
