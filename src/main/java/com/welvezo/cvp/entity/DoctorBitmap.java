package com.welvezo.cvp.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/* 
 * 功  能： 导医实体+头像
 */

public class DoctorBitmap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Doctor doctor;//	导医
	
	/**
	 * Bitmap is not Serializable, so the icon is transient and is not kept when this object is serialized.
	 */
	private transient Bitmap iconHead;//头像

	public Doctor getDoctor() {
		return doctor;
	}

	public void setDoctor(Doctor doctor) {
		this.doctor = doctor;
	}

	public Bitmap getIconHead() {
		return iconHead;
	}

	public void setIconHead(Bitmap iconHead) {
		this.iconHead = iconHead;
	}

}
