/*
 * Carries one chat message: id, sender, sender avatar, creation date, type and body, all as
 * strings exposed through getters only, with no setters or validation.
 */
package com.welvezo.cvp.entity;

/**
 * 问医生聊天消息
 */
public class ChatMessage {

	private String id;
	private String body;
	private String createdate;
	private String from;
	private String fromavatar;
	private String type;

	public String getId() {
		return id;
	}

	public String getBody() {
		return body;
	}

	public String getCreatedate() {
		return createdate;
	}

	public String getFrom() {
		return from;
	}

	public String getFromavatar() {
		return fromavatar;
	}

	public String getType() {
		return type;
	}
}
