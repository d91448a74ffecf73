/*
 * Serializable local row that ties a user id to a stored baby record, along with an int id and an
 * fgReal value.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 本地保存的用户宝宝，baby 为 Baby 的 JSON 文本
 */
public class MyBaby implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String baby;	//Baby 的 JSON
	private int fgReal;	//分割位置的入口处
	/**
	 * Every setter stores its value as given; nothing here parses or validates the baby text or
	 * checks userId.
	 */
	private String userId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBaby() {
		return baby;
	}

	public void setBaby(String baby) {
		this.baby = baby;
	}

	public int getFgReal() {
		return fgReal;
	}

	public void setFgReal(int fgReal) {
		this.fgReal = fgReal;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
