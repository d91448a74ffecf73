/*
 * Plain holder that pairs a title string with an AppValue. It does not implement Serializable.
 */
package com.welvezo.cvp.entity;

public class AdvBar {
	private String title;
	private AppValue appValue;

	public AppValue getAppValue() {
		return appValue;
	}

	public void setAppValue(AppValue appValue) {
		this.appValue = appValue;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
