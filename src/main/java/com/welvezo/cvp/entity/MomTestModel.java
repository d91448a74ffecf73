/*
 * Mutable exam entry that holds only a title string.
 */
package com.welvezo.cvp.entity;

/**
 * 妈妈考试条目
 */
public class MomTestModel {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
