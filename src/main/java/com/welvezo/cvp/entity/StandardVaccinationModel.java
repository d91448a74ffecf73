/*
 * One row of the standard_vaccination table, which AreaOpenHelper.getStandardVaccination returns
 * ordered by id; every column is a string here except the numeric id.
 */
package com.welvezo.cvp.entity;

/**
 * 规范接种条目：疫苗、接种年龄、针次
 */
public class StandardVaccinationModel {

	private long id;
	private String acupuncture;
	private String age;
	private String name;

	public void setId(long id) {
		this.id = id;
	}

	public String getAcupuncture() {
		return acupuncture;
	}

	public void setAcupuncture(String acupuncture) {
		this.acupuncture = acupuncture;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
