/*
 * Serializable region row with id, code, name and level, plus parent links by both code and id.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 行政区域
 */
public class RegionModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private long id;
	private String code;
	/**
	 * Primitive int that reads 0 until set; in area.db, provinces carry 1.
	 */
	private int levels;
	private String name;
	/**
	 * Holds the parent's code; AreaOpenHelper.getAllCityByParentCode selects child rows whose
	 * parentcode column equals such a value.
	 */
	private String parentCode;
	private int parentId;

	public void setId(long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setLevels(int levels) {
		this.levels = levels;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
}
