/*
 * Holder for one month's time range in a baby timeline, plus a show-diary flag. Only the flag has
 * a setter; the other fields have getters only.
 */
package com.welvezo.cvp.entity;

/**
 * 宝宝时光按月分组的时间段
 */
public class BabyTimeMonthTimeBean {

	private String endtime;
	private String month;
	/**
	 * The only mutable field; the rest stay as they were filled.
	 */
	private boolean showDiary;
	private String starttime;

	public String getEndtime() {
		return endtime;
	}

	public String getMonth() {
		return month;
	}

	public boolean isShowDiary() {
		return showDiary;
	}

	public void setShowDiary(boolean showDiary) {
		this.showDiary = showDiary;
	}

	public String getStarttime() {
		return starttime;
	}
}
