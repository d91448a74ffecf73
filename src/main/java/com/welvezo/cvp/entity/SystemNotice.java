/*
 * Immutable notice: title, time and url are fixed in the constructor and only read afterwards;
 * time stays text and is never parsed.
 */
package com.welvezo.cvp.entity;

/**
 * 系统公告：标题、时间、链接
 */
public class SystemNotice {

	private String title;
	private String time;
	private String url;

	public SystemNotice(String title, String time, String url) {
		this.title = title;
		this.time = time;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}
}
