/*
 * Holds a maximum and minimum temperature with a creation date, all kept as strings.
 */
package com.welvezo.cvp.entity;

public class TemperatureMaxMin {
	/**
	 * The maximum starts as "0" while the date and minimum start empty, so an unset minimum will
	 * not parse as a number.
	 */
	private String maxtemperature = "0";//最高
	private String createdate = "";
	private String mintemperature = "";
	public String getMaxtemperature() {
		return maxtemperature;
	}
	public void setMaxtemperature(String maxtemperature) {
		this.maxtemperature = maxtemperature;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getMintemperature() {
		return mintemperature;
	}
	public void setMintemperature(String mintemperature) {
		this.mintemperature = mintemperature;
	}
}
