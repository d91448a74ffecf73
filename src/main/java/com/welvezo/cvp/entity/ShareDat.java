/*
 * Getter-only holder for share parameters; show is a primitive boolean, so it reads false when the
 * source omits it.
 */
package com.welvezo.cvp.entity;

/**
 * 网页传来的分享参数
 */
public class ShareDat {

	private String content;
	private String image;
	private boolean show;
	private String title;
	private String url;

	public String getContent() {
		return content;
	}

	public String getImage() {
		return image;
	}

	public boolean getShow() {
		return show;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
