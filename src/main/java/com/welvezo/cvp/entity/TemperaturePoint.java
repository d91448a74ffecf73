/*
 * Getter-only pair of a record time and a temperature, both kept as text.
 */
package com.welvezo.cvp.entity;

/**
 * 冷链测温记录
 */
public class TemperaturePoint {

	private String createdate;
	private String temperature;

	public String getCreatedate() {
		return createdate;
	}

	public String getTemperature() {
		return temperature;
	}
}
