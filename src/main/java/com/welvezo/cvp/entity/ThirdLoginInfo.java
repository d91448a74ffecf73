/*
 * Mutable holder for a third-party sign-in result: the platform uid, its token and type, and the
 * profile's nickname, image and gender.
 */
package com.welvezo.cvp.entity;

/**
 * 第三方登录信息，gender "m" 男、"f" 女
 */
public class ThirdLoginInfo {

	/**
	 * Stored as given; nothing here maps or checks the gender codes, so values other than the
	 * listed two pass through unchanged.
	 */
	private String gender;
	private String image;
	private String nickname;
	/**
	 * The accessors keep the tooken spelling, so callers must use getPlatform_tooken and
	 * setPlatform_tooken.
	 */
	private String platform_tooken;
	private String platform_type;
	private String uid;

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPlatform_tooken() {
		return platform_tooken;
	}

	public void setPlatform_tooken(String platform_tooken) {
		this.platform_tooken = platform_tooken;
	}

	public String getPlatform_type() {
		return platform_type;
	}

	public void setPlatform_type(String platform_type) {
		this.platform_type = platform_type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
