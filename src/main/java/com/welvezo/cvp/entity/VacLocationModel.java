/*
 * Serializable vaccination site record: name, address, phone, notes, opening hours, coordinates, a
 * flag and region links. Most fields are read-only here; only hosflag, workerDatetime and
 * myRegionIdLocalHost can be set.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 接种点（门诊）
 */
public class VacLocationModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String addrs;
	private String commets;
	private String hosflag;
	/**
	 * Primitive boolean, false until filled; its getter is getIsVaccreServe.
	 */
	private boolean isVaccreServe;
	/**
	 * Coordinates are strings, so map code must parse them and decide what to do with empty or
	 * malformed values.
	 */
	private String latitude;
	private String longitude;
	private long myRegionIdLocalHost;
	private String name;
	private String parentId;
	/**
	 * Primitive long, so it reads 0 when unset, while parentId is a string that can be null.
	 */
	private long regionId;
	private String telePhone;
	private String workerDatetime;

	public String getId() {
		return id;
	}

	public String getAddrs() {
		return addrs;
	}

	public String getCommets() {
		return commets;
	}

	public String getHosflag() {
		return hosflag;
	}

	public void setHosflag(String hosflag) {
		this.hosflag = hosflag;
	}

	public boolean getIsVaccreServe() {
		return isVaccreServe;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setMyRegionIdLocalHost(long myRegionIdLocalHost) {
		this.myRegionIdLocalHost = myRegionIdLocalHost;
	}

	public String getName() {
		return name;
	}

	public String getParentId() {
		return parentId;
	}

	public long getRegionId() {
		return regionId;
	}

	public String getTelePhone() {
		return telePhone;
	}

	public String getWorkerDatetime() {
		return workerDatetime;
	}

	public void setWorkerDatetime(String workerDatetime) {
		this.workerDatetime = workerDatetime;
	}
}
