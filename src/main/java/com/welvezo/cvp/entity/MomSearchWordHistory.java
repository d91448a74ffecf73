/*
 * Mutable search history row holding an int id, the search words, a creatdate string and a type
 * string.
 */
package com.welvezo.cvp.entity;

/**
 * 妈妈学堂搜索历史
 */
public class MomSearchWordHistory {

	private int id;
	private String creatdate;
	private String searchwords;
	/**
	 * Type is free text, and this class defines no allowed values for it.
	 */
	private String type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCreatdate() {
		return creatdate;
	}

	public void setCreatdate(String creatdate) {
		this.creatdate = creatdate;
	}

	public String getSearchwords() {
		return searchwords;
	}

	public void setSearchwords(String searchwords) {
		this.searchwords = searchwords;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
