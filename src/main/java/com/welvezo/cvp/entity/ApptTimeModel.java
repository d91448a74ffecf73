/*
 * One bookable time slot: display text, remaining capacity kept as text, and a clickable flag. No
 * field has a default, so every getter on a new instance returns null.
 */
package com.welvezo.cvp.entity;

/**
 * 预约时间段model
 * 
 */
public class ApptTimeModel extends AbstractEntity{
	private static final long serialVersionUID = 1L;
	
	private String time;//时间段文字信息
	
	private String remainNumber;//剩余人数（可预约的）
	
	/**
	 * Boxed Boolean, so unboxing it into a boolean while it is unset throws NullPointerException.
	 */
	private Boolean isClick;//是否可以点击
	

	public Boolean getIsClick() {
		return isClick;
	}

	public void setIsClick(Boolean isClick) {
		this.isClick = isClick;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRemainNumber() {
		return remainNumber;
	}

	public void setRemainNumber(String remainNumber) {
		this.remainNumber = remainNumber;
	}

	@Override
	public String toString() {
		return "ApptTimeModel [time=" + time + ", remainNumber=" + remainNumber
				+ ", isClick=" + isClick + "]";
	}

	
}
