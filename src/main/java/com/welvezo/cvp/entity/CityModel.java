/*
 * Mutable city node holding its name and a list of DistrictModel entries, which makes a two-level
 * city and district tree.
 */
package com.welvezo.cvp.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市及其下属区县（city.xml）
 */
public class CityModel {

	/**
	 * Typed as ArrayList rather than List, and null until setDistrictList is called, so readers
	 * must check it before iterating.
	 */
	private ArrayList<DistrictModel> districtList;
	private String name;

	public ArrayList<DistrictModel> getDistrictList() {
		return districtList;
	}

	public void setDistrictList(ArrayList<DistrictModel> districtList) {
		this.districtList = districtList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
