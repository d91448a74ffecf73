/*
 * Plain data holder that pairs a user and a doctor with an unread message count and a numeric id.
 * Every field has a getter and setter, and nothing is validated, so the count can even be set
 * negative.
 */
package com.welvezo.cvp.message;

/**
 * 问医生未读消息数，按医生保存
 */
public class MyQuestionMsg {

	private int id;
	private String doctorId;
	private int notReadCount;
	private String userId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public int getNotReadCount() {
		return notReadCount;
	}

	public void setNotReadCount(int notReadCount) {
		this.notReadCount = notReadCount;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
