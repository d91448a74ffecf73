/*
 * Serializable article entry for the mom-school list, holding an id, title, image and link, plus
 * per-user state: a favorite flag and favorite id, a thumbs-up flag and count, and a click count.
 * Content fields are read-only. Only the user-state and counter fields have setters, so a like or
 * a favorite can update the object in place.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 妈妈学堂文章
 */
public class MomArticle implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int clicknum;
	/**
	 * The boolean flag and favoriteId are set apart from each other, and nothing here keeps them
	 * consistent.
	 */
	private boolean favorite;
	private String favoriteId;
	private String imageurl;
	/**
	 * An int rather than a boolean, and nothing here ties it to thumbsupNum, so changing one
	 * leaves the other as it was.
	 */
	private int isThumbsup;
	private String linkurl;
	private int thumbsupNum;
	private String title;

	public int getId() {
		return id;
	}

	public int getClicknum() {
		return clicknum;
	}

	public void setClicknum(int clicknum) {
		this.clicknum = clicknum;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public String getFavoriteId() {
		return favoriteId;
	}

	public void setFavoriteId(String favoriteId) {
		this.favoriteId = favoriteId;
	}

	public String getImageurl() {
		return imageurl;
	}

	public int getIsThumbsup() {
		return isThumbsup;
	}

	public void setIsThumbsup(int isThumbsup) {
		this.isThumbsup = isThumbsup;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public int getThumbsupNum() {
		return thumbsupNum;
	}

	public void setThumbsupNum(int thumbsupNum) {
		this.thumbsupNum = thumbsupNum;
	}

	public String getTitle() {
		return title;
	}
}
