/*
 * Read-only summary of one chat session for a list row: user name, gender, image, last message
 * text, creation date, session id, session image and string, and unread count.
 */
package com.welvezo.cvp.entity;

/**
 * 社区私信会话
 */
public class ForumChatsList {

	private String createDate;
	private String gender;
	private String imageUrl;
	private String message;
	private String sessionId;
	private String sessionImg;
	private String sessionStr;
	/**
	 * The unread count is a String, so a test such as greater than zero needs Integer.parseInt
	 * first, which throws NumberFormatException on null or non-numeric text.
	 */
	private String unReadCount;
	private String userName;

	public String getCreateDate() {
		return createDate;
	}

	public String getGender() {
		return gender;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getMessage() {
		return message;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getSessionImg() {
		return sessionImg;
	}

	public String getSessionStr() {
		return sessionStr;
	}

	public String getUnReadCount() {
		return unReadCount;
	}

	public String getUserName() {
		return userName;
	}
}
