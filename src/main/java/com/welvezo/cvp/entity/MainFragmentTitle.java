/*
 * Mutable home-page icon entry carrying a key, a link url, an icon imageUrl and a start and end
 * time window.
 */
package com.welvezo.cvp.entity;

/**
 * 首页主题图标：key 对应首页功能，imageUrl 为图标地址
 */
public class MainFragmentTitle {

	private String key;
	/**
	 * Both times start as empty strings rather than null, so calling string methods on them does
	 * not throw unless a setter stores null; nothing here parses or compares them.
	 */
	private String start_time = "";
	private String end_time = "";
	private String url;
	private String imageUrl;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
