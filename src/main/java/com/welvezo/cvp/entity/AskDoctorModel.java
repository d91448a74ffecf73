/*
 * Serializable holder for one sample question with its answer lines and avatar URL.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 问医生示例问答
 */
public class AskDoctorModel implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The getter and setter pass this array by reference, so changes to it are shared with the
	 * caller.
	 */
	private String[] answer;
	private String avatarUrl;
	private String question;

	public String[] getAnswer() {
		return answer;
	}

	public void setAnswer(String[] answer) {
		this.answer = answer;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}
}
