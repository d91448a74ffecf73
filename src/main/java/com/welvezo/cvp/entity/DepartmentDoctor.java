/*
 * Holds one read-only sname string for a doctor's department.
 */
package com.welvezo.cvp.entity;

/**
 * 医生科室
 */
public class DepartmentDoctor {

	private String sname;

	public String getSname() {
		return sname;
	}
}
