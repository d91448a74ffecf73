/*
 * Mutable contact entry that pairs a display name and a phone number with a sort-key string, each
 * with a plain getter and setter and no checks.
 */
package com.welvezo.cvp.entity;

/**
 * 通讯录联系人，sortLetters 为拼音首字母
 */
public class ContactsModel {

	private String name;
	private String phoneNumber;
	/**
	 * Nothing here derives this from name, so whoever builds the entry must set it or it stays
	 * null.
	 */
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
