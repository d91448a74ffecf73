/*
 * Carries a baby record together with its decoded Android Bitmap icon; both stay null until their
 * setters run.
 */
package com.welvezo.cvp.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * MyBabyBitmap
 * 宝宝图片与宝宝信息
 */
public class MyBabyBitmap implements Serializable {

	private MyBaby myBaby;
	private Bitmap icon = null;

	public MyBaby getMyBaby() {
		return myBaby;
	}
	public void setMyBaby(MyBaby myBaby) {
		this.myBaby = myBaby;
	}
	public Bitmap getIcon() {
		return icon;
	}
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
}
