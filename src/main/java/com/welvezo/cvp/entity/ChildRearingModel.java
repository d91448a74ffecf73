/*
 * Read-only child-rearing entry: title, detail text and image URL have getters but no setters.
 */
package com.welvezo.cvp.entity;

/**
 * 育儿条目：标题、详情、图片
 */
public class ChildRearingModel {

	private String detail;
	private String imageUrl;
	private String title;

	public String getDetail() {
		return detail;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}
}
