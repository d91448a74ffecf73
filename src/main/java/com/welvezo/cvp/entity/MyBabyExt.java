/*
 * Serializable record tying an int id and a user id string to a Baby, plus an int fgReal that the
 * class stores without using.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

public class MyBabyExt implements Serializable{

	private static final long serialVersionUID = 1L;
	private int id;
	private String userId;
	private Baby baby;
	private int fgReal;//分割位置的入口处
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public Baby getBaby() {
		return baby;
	}
	public void setBaby(Baby baby) {
		this.baby = baby;
	}
	public int getFgReal() {
		return fgReal;
	}
	public void setFgReal(int fgReal) {
		this.fgReal = fgReal;
	}
	/**
	 * The baby is joined by string concatenation, so a null baby prints as null instead of
	 * throwing.
	 */
	@Override
	public String toString() {
		return "MyBabyExt [id=" + id + ", userId=" + userId + ", baby=" + baby
				+ ", fgReal=" + fgReal + "]";
	}
	
}
