/*
 * Pairs an error record's id and erroItem with the full ExamineQuestion it refers to, so a list
 * can show the question without a second lookup.
 */
package com.welvezo.cvp.entity;

/**
 * 错题与题目的组合，用于错题列表显示
 */
public class ErrroQuestionObj {

	/**
	 * The id has a setter but no getter, so it can be written but not read back through this
	 * class.
	 */
	private int id;
	private int erroItem;
	private ExamineQuestion examineQuestion;

	public void setId(int id) {
		this.id = id;
	}

	public int getErroItem() {
		return erroItem;
	}

	public void setErroItem(int erroItem) {
		this.erroItem = erroItem;
	}

	public ExamineQuestion getExamineQuestion() {
		return examineQuestion;
	}

	public void setExamineQuestion(ExamineQuestion examineQuestion) {
		this.examineQuestion = examineQuestion;
	}
}
