/*
 * Read-only ad bar item with a title, link url, termId and an int type that defaults to 0.
 */
package com.welvezo.cvp.entity;

/**
 * 妈妈学堂广告栏
 */
public class MomSchoolAdrBarModel {

	private String linkurl;
	private String termId;
	private String title;
	private int type;

	public String getLinkurl() {
		return linkurl;
	}

	public String getTermId() {
		return termId;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}
}
