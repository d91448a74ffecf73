/*
 * Pairs a BbsQuestion with two Bitmap images, a head icon and a content image. All three start
 * null until set.
 */
package com.welvezo.cvp.entity;

import android.graphics.Bitmap;

/**
 * @description 课堂
 */
public class BbsQuestionBitmap extends AbstractEntity {

	private static final long serialVersionUID = 1L;
	
	private BbsQuestion bbsQuestion;
	
	private Bitmap iconHead;
	
	private Bitmap iconContent;

	public BbsQuestion getBbsQuestion() {
		return bbsQuestion;
	}

	public void setBbsQuestion(BbsQuestion bbsQuestion) {
		this.bbsQuestion = bbsQuestion;
	}

	public Bitmap getIconHead() {
		return iconHead;
	}

	public void setIconHead(Bitmap iconHead) {
		this.iconHead = iconHead;
	}

	public Bitmap getIconContent() {
		return iconContent;
	}

	public void setIconContent(Bitmap iconContent) {
		this.iconContent = iconContent;
	}

	@Override
	public String toString() {
		// Each Bitmap is printed through its default toString, so the output shows object
		// identities rather than image content.
		return "BbsQuestionBitmap [bbsQuestion=" + bbsQuestion + ", iconHead="
				+ iconHead + ", iconContent=" + iconContent + "]";
	}
	
	
}
