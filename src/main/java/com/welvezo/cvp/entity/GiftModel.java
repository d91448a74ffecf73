/*
 * Mutable points-exchange gift with an id, product name, picture, points cost and an isClick int.
 */
package com.welvezo.cvp.entity;

/**
 * 积分兑换礼品
 */
public class GiftModel {

	private String id;
	/**
	 * The points cost is held as text, so comparing it with a points balance needs parsing first.
	 */
	private String integral;
	/**
	 * Defaults to 0; this class defines no other values for it.
	 */
	private int isClick;
	private String picture;
	private String productName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public int getIsClick() {
		return isClick;
	}

	public void setIsClick(int isClick) {
		this.isClick = isClick;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}
}
