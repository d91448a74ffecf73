/*
 * Serializable holder for a region's id, name and comments; comments has a getter but no setter,
 * so this class never assigns it.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 区域
 */
public class RegionList implements Serializable {

	/**
	 * A fixed version id keeps serialized forms readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String comments;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getComments() {
		return comments;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
