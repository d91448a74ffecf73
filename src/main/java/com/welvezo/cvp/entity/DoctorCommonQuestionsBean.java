/*
 * Read-only id and name pair for one common-question tag.
 */
package com.welvezo.cvp.entity;

/**
 * 医生常见问题标签
 */
public class DoctorCommonQuestionsBean {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
