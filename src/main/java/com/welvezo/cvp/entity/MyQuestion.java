/*
 * Holds one BbsQuestion, an optional BbsReply and a reply flag, with no logic linking them.
 */
package com.welvezo.cvp.entity;

public class MyQuestion {
	private BbsQuestion bbsQuestion;
	private BbsReply bbsReply;
	/**
	 * A boxed Boolean that starts as null; unboxing it without a null check throws.
	 */
	private Boolean isReply;
	public BbsQuestion getBbsQuestion() {
		return bbsQuestion;
	}
	public void setBbsQuestion(BbsQuestion bbsQuestion) {
		this.bbsQuestion = bbsQuestion;
	}
	public BbsReply getBbsReply() {
		return bbsReply;
	}
	public void setBbsReply(BbsReply bbsReply) {
		this.bbsReply = bbsReply;
	}
	public Boolean getIsReply() {
		return isReply;
	}
	public void setIsReply(Boolean isReply) {
		this.isReply = isReply;
	}
	
	

}
