/*
 * City entry for a city list. It holds a name, an id, a list of RegionList items, a list of nested
 * CityRegionsList areas that forms a tree, and two boolean flags. Both lists start as empty
 * ArrayLists, so their getters return null only if a setter has stored null.
 */
package com.welvezo.cvp.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表
 */
public class CityRegionsList extends AbstractEntity {
	private static final long serialVersionUID = 1L;
	
    private String cityName = "";
	
	private String cityId = "";
	
	private List<RegionList> regionLists = new ArrayList<RegionList>();
	
	/**
	 * Setters drop the is prefix (setShowMore) while getters keep it (isShowMore). Both flags
	 * start false.
	 */
	private boolean isShowMore = false;
	
	private boolean isProAndCitySameLevels = false;
	
	private List<CityRegionsList> areaLists = new ArrayList<CityRegionsList>();

	@Override
	public String toString() {
		// areaLists is printed through each nested entry's own toString, so the output grows with
		// the depth of the tree.
		return "CityRegionsList [cityName=" + cityName + ", cityId=" + cityId
				+ ", regionLists=" + regionLists + ", isShowMore=" + isShowMore
				+ ", isProAndCitySameLevels=" + isProAndCitySameLevels
				+ ", areaLists=" + areaLists + "]";
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public List<RegionList> getRegionLists() {
		return regionLists;
	}

	/**
	 * Setters store the given list reference without copying it, so later changes made through the
	 * caller's list show through this object.
	 */
	public void setRegionLists(List<RegionList> regionLists) {
		this.regionLists = regionLists;
	}

	public boolean isShowMore() {
		return isShowMore;
	}

	public void setShowMore(boolean isShowMore) {
		this.isShowMore = isShowMore;
	}

	public boolean isProAndCitySameLevels() {
		return isProAndCitySameLevels;
	}

	public void setProAndCitySameLevels(boolean isProAndCitySameLevels) {
		this.isProAndCitySameLevels = isProAndCitySameLevels;
	}

	public List<CityRegionsList> getAreaLists() {
		return areaLists;
	}

	public void setAreaLists(List<CityRegionsList> areaLists) {
		this.areaLists = areaLists;
	}

	
}
