package com.welvezo.cvp.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class MyBabyBitmap2 implements Serializable
{
	/**
	 * icon starts null and fgSel false, so getIcon returns null until setIcon is called.
	 */
	private Bitmap icon=null;
	private boolean  fgSel=false;
	private Baby baby;
	public boolean isFgSel()
	{
		return fgSel;
	}

	public void setFgSel(boolean fgSel)
	{
		this.fgSel = fgSel;
	}

	public Baby getBaby() {
		return baby;
	}

	public void setBaby(Baby baby) {
		this.baby = baby;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
}
