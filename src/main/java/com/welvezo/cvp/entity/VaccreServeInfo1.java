/*
 * Mutable time slot: start time, end time and count are all strings, and this class does not check
 * that start precedes end or that count is numeric.
 */
package com.welvezo.cvp.entity;

/**
 * 可预约时间段与号数
 */
public class VaccreServeInfo1 {

	private String count;
	private String endTime;
	private String startTime;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
