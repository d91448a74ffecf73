/*
 * Mutable holder for one registration entry's creation date, name and times value, all kept as
 * strings with no parsing.
 */
package com.welvezo.cvp.entity;

/**
 * 登记记录
 */
public class RegistrationModel {

	private String createDate;
	private String name;
	private String times;

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTimes(String times) {
		this.times = times;
	}
}
