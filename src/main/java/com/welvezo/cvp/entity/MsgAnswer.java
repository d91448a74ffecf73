/*
 * Mutable answer text with a creation date; createDate has a setter but no getter here.
 */
package com.welvezo.cvp.entity;

/**
 * 消息中的回答内容
 */
public class MsgAnswer {

	private String contexts;
	private String createDate;

	public String getContexts() {
		return contexts;
	}

	public void setContexts(String contexts) {
		this.contexts = contexts;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
