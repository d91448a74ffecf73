/*
 * Pairs a Baby with a selection flag and an optional Bitmap, keeping the bitmap through Java
 * serialization by writing it as PNG bytes after the default fields and decoding them on read.
 */
package com.welvezo.cvp.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MyBabyBitmap2 implements Serializable
{
	/**
	 * Bitmap is not Serializable, so it is transient and carried by writeObject and readObject
	 * instead.
	 */
	private transient Bitmap icon=null;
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

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		byte[] data = null;
		if (icon != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			icon.compress(Bitmap.CompressFormat.PNG, 100, bos);
			data = bos.toByteArray();
		}
		// A null array stands for no icon, so readObject reads exactly one object after the
		// defaults either way.
		out.writeObject(data);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		byte[] data = (byte[]) in.readObject();
		icon = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
