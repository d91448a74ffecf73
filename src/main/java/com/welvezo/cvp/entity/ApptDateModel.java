/*
 * Plain holder for one appointment time slot: start and end times, remaining count and a flag. All
 * fields are strings except the flag, and there is no logic.
 */
package com.welvezo.cvp.entity;

/**
 * 预约时间段：开始、结束时间与剩余号数
 */
public class ApptDateModel {

	private String endTime;
	/**
	 * A boolean slot flag with getter and setter; nothing in this class reads it.
	 */
	private boolean isClick;
	/**
	 * Stored as a string, so any count comparison must parse it first.
	 */
	private String remainNumber;
	private String startTime;

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public boolean getIsClick() {
		return isClick;
	}

	public void setIsClick(boolean isClick) {
		this.isClick = isClick;
	}

	public String getRemainNumber() {
		return remainNumber;
	}

	public void setRemainNumber(String remainNumber) {
		this.remainNumber = remainNumber;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
