/*
 * Mutable exam question holding its text, all options in one string, the number of the correct
 * option and an int type.
 */
package com.welvezo.cvp.entity;

/**
 * 考试题目（examination.db）
 * answers 为选项，rightAnswer 为正确选项序号（从 1 开始）
 */
public class ExamineQuestion {

	private int id;
	/**
	 * All options live in a single String; this class defines no separator, so splitting them is
	 * left to whoever reads it.
	 */
	private String answers;
	private String question;
	/**
	 * Primitive int that defaults to 0 when it is never set; nothing here checks it against the
	 * number of options.
	 */
	private int rightAnswer;
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAnswers() {
		return answers;
	}

	public void setAnswers(String answers) {
		this.answers = answers;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public int getRightAnswer() {
		return rightAnswer;
	}

	public void setRightAnswer(int rightAnswer) {
		this.rightAnswer = rightAnswer;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
