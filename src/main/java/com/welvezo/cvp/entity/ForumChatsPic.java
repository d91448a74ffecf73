/*
 * Serializable wrapper with a single read-only name string, nested inside chat message records.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 聊天图片消息体，name 为图片文件名
 */
public class ForumChatsPic implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;

	public String getName() {
		return name;
	}
}
