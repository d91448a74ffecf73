/*
 * One multiple-choice question with four option strings A to D and a standAnswer string. Nothing
 * checks that standAnswer matches any of the options.
 */
package com.welvezo.cvp.entity;

public class MomExamModel {
	private String question;
	// 第一个答案
	private String A;
	// 第二个答案
	private String B;
	// 第三个答案
	private String C;
	// 第四个答案
	private String D;

	// 正确答案
	private String standAnswer;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getA() {
		return A;
	}

	/**
	 * The setters for A to D assign without this. because the lowercase parameter differs from the
	 * capital field name.
	 */
	public void setA(String a) {
		A = a;
	}

	public String getB() {
		return B;
	}

	public void setB(String b) {
		B = b;
	}

	public String getC() {
		return C;
	}

	public void setC(String c) {
		C = c;
	}

	public String getD() {
		return D;
	}

	public void setD(String d) {
		D = d;
	}

	public String getStandAnswer() {
		return standAnswer;
	}

	public void setStandAnswer(String standAnswer) {
		this.standAnswer = standAnswer;
	}

	@Override
	public String toString() {
		// The label reads MomTest rather than the class name, so log lines for this type show that
		// prefix.
		return "MomTest [question=" + question + ", A=" + A + ", B=" + B + ", C=" + C
				+ ", D=" + D + ", standAnswer=" + standAnswer + "]";
	}

}
