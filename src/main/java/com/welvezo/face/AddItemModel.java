/*
 * Plain data for one grid entry: code is the value AddItemPager passes to its listener on a tap,
 * imgId is a drawable resource for the icon, and title is the label text.
 */
package com.welvezo.face;

public class AddItemModel {
	private int code;

	private int imgId;

	private String title;

	@Override
	public String toString() {
		return "MsgAddModel [code=" + code + ", imgId=" + imgId + ", title=" + title + "]";
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
