/*
 * Mutable encyclopedia entry with a title, detail text and image URL.
 */
package com.welvezo.cvp.entity;

/**
 * 百科条目：标题、详情、图片
 */
public class EncyclopediasModel {

	/**
	 * The long id has a setter but no getter, so it can be stored but not read back through this
	 * class.
	 */
	private long id;
	private String detail;
	private String imageUrl;
	private String title;

	public void setId(long id) {
		this.id = id;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
