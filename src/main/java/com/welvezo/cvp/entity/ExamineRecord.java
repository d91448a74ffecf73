/*
 * Mutable record of one exam attempt: user id, title, an int score and a time string.
 */
package com.welvezo.cvp.entity;

/**
 * 考试成绩记录（examination.db）
 */
public class ExamineRecord {

	private int id;
	private int score;
	/**
	 * Time is kept as text, so sorting records by it follows the string's format and not a parsed
	 * date.
	 */
	private String time;
	private String title;
	private String userId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
