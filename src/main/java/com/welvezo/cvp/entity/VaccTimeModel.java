/*
 * Mutable pair of a dose number and a time string; the number reads 0 until setNum runs.
 */
package com.welvezo.cvp.entity;

/**
 * 接种时间与针次
 */
public class VaccTimeModel {

	private int num;
	private String time;

	public void setNum(int num) {
		this.num = num;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
