/*
 * Getter-only schedule entry: companyId, openTime, resinterval, excep, vaccineIds and
 * modTimeSubstitute are strings, and mods is an int that reads 0 when absent.
 */
package com.welvezo.cvp.entity;

/**
 * 接种点的门诊安排
 */
public class WorkModel {

	private String companyId;
	private String excep;
	private int mods;
	private String modTimeSubstitute;
	private String openTime;
	private String resinterval;
	private String vaccineIds;

	public String getCompanyId() {
		return companyId;
	}

	public String getExcep() {
		return excep;
	}

	public int getMods() {
		return mods;
	}

	public String getModTimeSubstitute() {
		return modTimeSubstitute;
	}

	public String getOpenTime() {
		return openTime;
	}

	public String getResinterval() {
		return resinterval;
	}

	public String getVaccineIds() {
		return vaccineIds;
	}
}
