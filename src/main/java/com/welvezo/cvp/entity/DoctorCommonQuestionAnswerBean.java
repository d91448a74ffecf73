/*
 * Read-only answer to a common question, pairing the question and answer text with the answering
 * user's name, gender, avatar URL and position.
 */
package com.welvezo.cvp.entity;

/**
 * 医生常见问题的回答
 */
public class DoctorCommonQuestionAnswerBean {

	private String answer;
	private String gender;
	private String imageUrl;
	private String position;
	private String question;
	private String userName;

	public String getAnswer() {
		return answer;
	}

	public String getGender() {
		return gender;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getPosition() {
		return position;
	}

	public String getQuestion() {
		return question;
	}

	public String getUserName() {
		return userName;
	}
}
