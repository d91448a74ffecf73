/*
 * Holds one province name and its CityModel list; the list is stored and returned by reference, so
 * changes made through either side are shared.
 */
package com.welvezo.cvp.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份及其下属城市（city.xml）
 */
public class ProvinceModel {

	private ArrayList<CityModel> cityList;
	private String name;

	public ArrayList<CityModel> getCityList() {
		return cityList;
	}

	public void setCityList(ArrayList<CityModel> cityList) {
		this.cityList = cityList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
