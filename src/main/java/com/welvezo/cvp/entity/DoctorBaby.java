/*
 * Serializable child record returned when a doctor looks one up, mixing identity, birth, parent
 * contact and managing-organisation fields. Most fields have setters, so a record can be edited in
 * place. Only id, companyId, fatherName and regionId are read-only. Every text field is a plain
 * String with no format check, and birthDate is never parsed here.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 医生查询到的儿童档案
 */
public class DoctorBaby implements Serializable {

	/**
	 * Explicit serialization version, so compatibility does not rest on a value computed from the
	 * class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String addr;
	private String barCode;
	private String birthDate;
	private String code;
	private String companyId;
	private String fatherName;
	/**
	 * Gender is a String here, unlike the int gender in Doctor and ForumChatsContents, so
	 * comparisons must use string values.
	 */
	private String gender;
	private String manaCompany;
	/**
	 * The organisation id and the organisation name have separate setters, and nothing ties one to
	 * the other when either changes.
	 */
	private String manaCompanyId;
	private String name;
	private String parentName;
	private String parentPhone;
	/**
	 * Primitive long with no setter: it defaults to 0, and a missing region can't be told apart
	 * from a region id of zero.
	 */
	private long regionId;
	/**
	 * Version string with a setter; this class gives it no meaning beyond storing it.
	 */
	private String version;

	public String getId() {
		return id;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getFatherName() {
		return fatherName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getManaCompany() {
		return manaCompany;
	}

	public void setManaCompany(String manaCompany) {
		this.manaCompany = manaCompany;
	}

	public String getManaCompanyId() {
		return manaCompanyId;
	}

	public void setManaCompanyId(String manaCompanyId) {
		this.manaCompanyId = manaCompanyId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getParentPhone() {
		return parentPhone;
	}

	public void setParentPhone(String parentPhone) {
		this.parentPhone = parentPhone;
	}

	public long getRegionId() {
		return regionId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
