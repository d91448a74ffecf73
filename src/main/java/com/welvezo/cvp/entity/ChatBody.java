/*
 * Holds a chat message's name and type strings, read-only through getters.
 */
package com.welvezo.cvp.entity;

/**
 * 聊天消息体（JSON）：类型与文件名
 */
public class ChatBody {

	private String name;
	private String type;

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
