/*
 * List row that either heads an age group or carries one VaccineInfoModel; nothing here requires
 * vacInfo on a head row, so it may stay null.
 */
package com.welvezo.cvp.entity;

/**
 * 接种证列表条目：按月龄分组的疫苗信息，fgHead 表示分组标题
 */
public class VaccineInfoModelSu {

	private String age;
	private boolean fgHead;
	private int type;
	private VaccineInfoModel vacInfo;

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	/**
	 * False by default, so a new row counts as an item rather than a header until setFgHead(true).
	 */
	public boolean isFgHead() {
		return fgHead;
	}

	public void setFgHead(boolean fgHead) {
		this.fgHead = fgHead;
	}

	public void setType(int type) {
		this.type = type;
	}

	public VaccineInfoModel getVacInfo() {
		return vacInfo;
	}

	public void setVacInfo(VaccineInfoModel vacInfo) {
		this.vacInfo = vacInfo;
	}
}
