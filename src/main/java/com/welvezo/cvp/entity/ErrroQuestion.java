/*
 * Mutable row linking a user id to a wrongly answered question through int id, questionId and
 * erroItem fields. Each field has a plain getter and setter and defaults to 0 or null.
 */
package com.welvezo.cvp.entity;

/**
 * 考试错题记录（examination.db）
 */
public class ErrroQuestion {

	private int id;
	/**
	 * Stored as given; nothing here checks it against the options of the question it refers to.
	 */
	private int erroItem;
	private int questionId;
	private String userId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getErroItem() {
		return erroItem;
	}

	public void setErroItem(int erroItem) {
		this.erroItem = erroItem;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
