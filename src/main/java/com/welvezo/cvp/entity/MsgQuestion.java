/*
 * Read-only question with an id, text contents, creation date and a media string.
 */
package com.welvezo.cvp.entity;

/**
 * 消息中的提问内容
 */
public class MsgQuestion {

	private String id;
	private String contents;
	private String createDate;
	private String media;

	public String getId() {
		return id;
	}

	public String getContents() {
		return contents;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getMedia() {
		return media;
	}
}
