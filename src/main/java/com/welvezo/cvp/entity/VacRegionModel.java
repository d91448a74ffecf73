/*
 * Serializable node of a region tree: id and parentId link it to its parent, and two flags mark
 * it; only isleaf can be changed here.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 服务区域
 */
public class VacRegionModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private long id;
	/**
	 * Both flags are primitive booleans and read false when absent.
	 */
	private boolean isLast;
	private boolean isleaf;
	private String name;
	private long parentId;

	public long getId() {
		return id;
	}

	public boolean getIsLast() {
		return isLast;
	}

	public boolean getIsleaf() {
		return isleaf;
	}

	public void setIsleaf(boolean isleaf) {
		this.isleaf = isleaf;
	}

	public String getName() {
		return name;
	}

	public long getParentId() {
		return parentId;
	}
}
