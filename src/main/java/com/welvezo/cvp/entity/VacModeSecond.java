/*
 * Getter-only serializable entry holding id, abbreviation and category strings; no constructor or
 * setter here assigns them.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 疫苗品种
 */
public class VacModeSecond implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String abbrev;
	private String category;

	public String getId() {
		return id;
	}

	public String getAbbrev() {
		return abbrev;
	}

	public String getCategory() {
		return category;
	}
}
