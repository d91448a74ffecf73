/*
 * Read-only question and answer text pair, exposed through two getters with no setters.
 */
package com.welvezo.cvp.entity;

/**
 * 客服热门问题
 */
public class CustomerServiceHotQuestions {

	private String answer;
	private String question;

	public String getAnswer() {
		return answer;
	}

	public String getQuestion() {
		return question;
	}
}
