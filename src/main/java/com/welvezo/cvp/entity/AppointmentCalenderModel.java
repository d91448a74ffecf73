/*
 * One dated entry of a vaccination calendar: a date string and an availability status string, both
 * empty until set.
 */
package com.welvezo.cvp.entity;

/**
 * 接种日历中的日期数据Model
 * 
 */
public class AppointmentCalenderModel extends AbstractEntity {

	/**
	 * The date is kept as plain text, and this class enforces no format.
	 */
	private String date = "";// 日期

	private String isstatus = "";// 是否可以接种

	@Override
	public String toString() {
		return "AppointmentCalenderModel [date=" + date + ", isstatus="
				+ isstatus + "]";
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIsstatus() {
		return isstatus;
	}

	public void setIsstatus(String isstatus) {
		this.isstatus = isstatus;
	}

}
