/*
 * Mutable district leaf of the CityModel tree, holding a name and a zipcode.
 */
package com.welvezo.cvp.entity;

/**
 * 区县及其邮编（city.xml）
 */
public class DistrictModel {

	private String name;
	private String zipcode;

	public DistrictModel() {
	}

	/**
	 * Sets both fields at once; the no-argument constructor leaves them null so that they can be
	 * filled later through the setters.
	 */
	public DistrictModel(String name, String zipcode) {
		this.name = name;
		this.zipcode = zipcode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
}
