/*
 * Serializable background image entry with a read-only url and type, plus a mutable choose flag
 * that defaults to false.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 日记背景图地址
 */
public class GrowthRecordBgImgUrl implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean choose;
	private String type;
	private String url;

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
