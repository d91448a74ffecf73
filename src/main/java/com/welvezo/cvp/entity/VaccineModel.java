/*
 * Mutable trio of name, date and reminder text for one vaccine; all are strings and none is
 * parsed, so the date keeps whatever format the caller stores.
 */
package com.welvezo.cvp.entity;

/**
 * 提醒中的疫苗：名称、日期、提醒
 */
public class VaccineModel {

	private String date;
	private String name;
	private String remind;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemind() {
		return remind;
	}

	public void setRemind(String remind) {
		this.remind = remind;
	}
}
