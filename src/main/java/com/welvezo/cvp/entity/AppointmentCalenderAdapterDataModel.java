/*
 * One day cell of an appointment calendar: a day number that starts at 0 and an availability
 * status string that starts empty.
 */
package com.welvezo.cvp.entity;

/**
 * 预约日历中的日数model
 * 
 */
public class AppointmentCalenderAdapterDataModel extends AbstractEntity {

	private int day = 0;// 日数

	private String isstatus = "";// 是否可以接种

	@Override
	public String toString() {
		// The label reads AppointmentCalenderModel, so these log lines are told apart from the
		// date model only by day= versus date=.
		return "AppointmentCalenderModel [day=" + day + ", isstatus="
				+ isstatus + "]";
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getIsstatus() {
		return isstatus;
	}

	public void setIsstatus(String isstatus) {
		this.isstatus = isstatus;
	}

}
