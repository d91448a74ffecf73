/*
 * Mutable cold-chain fridge record with an id, a name and a list of IceBoxPoint measuring points.
 */
package com.welvezo.cvp.entity;

import java.util.List;

/**
 * 冷链冰箱及其测温点
 */
public class IceBox {

	private String id;
	private String name;
	/**
	 * Null until setPoints is called; the list is stored without copying, so later edits to the
	 * passed list show up here.
	 */
	private List<IceBoxPoint> points;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<IceBoxPoint> getPoints() {
		return points;
	}

	public void setPoints(List<IceBoxPoint> points) {
		this.points = points;
	}
}
