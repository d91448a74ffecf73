/*
 * Pairs one article with a decoded Android Bitmap for it, so the two travel as one object. Both
 * fields stay null until set.
 */
package com.welvezo.cvp.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * MomArticleBitmap
 * 猛犸社区 文章 对应关系表
 */
public class MomArticleBitmap implements Serializable {
	private static final long serialVersionUID = 1L;
	private MomArticle momArticle;	//文章
	private Bitmap iconHead;		//文章图片
	
	public MomArticle getMomArticle() {
		return momArticle;
	}
	public void setMomArticle(MomArticle momArticle) {
		this.momArticle = momArticle;
	}
	public Bitmap getIconHead() {
		return iconHead;
	}
	public void setIconHead(Bitmap iconHead) {
		this.iconHead = iconHead;
	}
}
