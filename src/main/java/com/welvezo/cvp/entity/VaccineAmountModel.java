/*
 * Serializable vaccine description row. It holds a numeric id; three identifiers, vaccineCode,
 * vaccineId and vaccineId1; two name fields, vaccine and vaccineName; and the free-text sections
 * effect, injectObject, taboo, untowardEffect and announcements. Every field has both a getter and
 * a setter, and none is validated.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 疫苗说明（tata_vaccine.db）
 */
public class VaccineAmountModel implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Primitive long, 0 until setId runs.
	 */
	private long id;
	private String announcements;
	private String effect;
	private String injectObject;
	private String taboo;
	private String untowardEffect;
	/**
	 * Both vaccine and vaccineName exist, and nothing keeps them in step, so display code must
	 * choose which one it reads.
	 */
	private String vaccine;
	private String vaccineCode;
	/**
	 * vaccineId and vaccineId1 are separate strings with no enforced relation, so a lookup must
	 * pick the one it matches on.
	 */
	private String vaccineId;
	private String vaccineId1;
	private String vaccineName;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAnnouncements() {
		return announcements;
	}

	public void setAnnouncements(String announcements) {
		this.announcements = announcements;
	}

	public String getEffect() {
		return effect;
	}

	public void setEffect(String effect) {
		this.effect = effect;
	}

	public String getInjectObject() {
		return injectObject;
	}

	public void setInjectObject(String injectObject) {
		this.injectObject = injectObject;
	}

	public String getTaboo() {
		return taboo;
	}

	public void setTaboo(String taboo) {
		this.taboo = taboo;
	}

	public String getUntowardEffect() {
		return untowardEffect;
	}

	public void setUntowardEffect(String untowardEffect) {
		this.untowardEffect = untowardEffect;
	}

	public String getVaccine() {
		return vaccine;
	}

	public void setVaccine(String vaccine) {
		this.vaccine = vaccine;
	}

	public String getVaccineCode() {
		return vaccineCode;
	}

	public void setVaccineCode(String vaccineCode) {
		this.vaccineCode = vaccineCode;
	}

	public String getVaccineId() {
		return vaccineId;
	}

	public void setVaccineId(String vaccineId) {
		this.vaccineId = vaccineId;
	}

	public String getVaccineId1() {
		return vaccineId1;
	}

	public void setVaccineId1(String vaccineId1) {
		this.vaccineId1 = vaccineId1;
	}

	public String getVaccineName() {
		return vaccineName;
	}

	public void setVaccineName(String vaccineName) {
		this.vaccineName = vaccineName;
	}
}
