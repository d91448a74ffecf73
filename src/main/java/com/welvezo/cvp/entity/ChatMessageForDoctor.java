/*
 * Describes one consultation thread on the doctor side and nests the latest ChatMessage as an
 * object rather than as text.
 */
package com.welvezo.cvp.entity;

/**
 * 医生端的咨询会话：提问用户与最后一条消息
 */
public class ChatMessageForDoctor {

	private String id;
	private String avatar;
	private String gender;
	private String groupid;
	private ChatMessage lastchatmsgobj;
	private String name;
	/**
	 * The unread count is kept as text, not an int, and it is the only field with a setter, so it
	 * is the one value that can change after the object is built.
	 */
	private String unreadcount;

	public String getId() {
		return id;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getGender() {
		return gender;
	}

	public String getGroupid() {
		return groupid;
	}

	public ChatMessage getLastchatmsgobj() {
		return lastchatmsgobj;
	}

	public String getName() {
		return name;
	}

	public String getUnreadcount() {
		return unreadcount;
	}

	public void setUnreadcount(String unreadcount) {
		this.unreadcount = unreadcount;
	}
}
