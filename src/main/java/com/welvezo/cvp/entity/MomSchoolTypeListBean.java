/*
 * Read-only mom-school category with a name, subtitle, image url and term id.
 */
package com.welvezo.cvp.entity;

/**
 * 妈妈学堂分类
 */
public class MomSchoolTypeListBean {

	private String imageurl;
	private String name;
	private String subtitle;
	private String termid;

	public String getImageurl() {
		return imageurl;
	}

	public String getName() {
		return name;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTermid() {
		return termid;
	}
}
