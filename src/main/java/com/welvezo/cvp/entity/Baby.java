/*
 * Serializable baby record whose identity is its id alone. equals and hashCode both use only id,
 * so lists and hash sets treat two records with the same id as one, even when other fields differ.
 * Several fields have getters only, id among them.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 宝宝信息（登录返回的 baby 列表）
 * 两个 Baby 的 id 相同即视为同一个宝宝
 */
public class Baby implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String barCode;
	private String birthDate;
	private String cardno;
	private String companyId;
	private String fatherName;
	private String gender;
	private String imageUrl;
	private String motherName;
	private String name;
	private String regionId;
	private String relation;
	private String version;

	/**
	 * Only id is compared. Example: two records with id "7" and different names are equal, and two
	 * records with null id are also equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// instanceof also accepts subclasses, so a subclass instance with the same id counts as
		// equal.
		if (!(o instanceof Baby)) {
			return false;
		}
		Baby other = (Baby) o;
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		// Follows equals, with null id hashing to 0, so equal records always land in the same hash
		// bucket.
		return id == null ? 0 : id.hashCode();
	}

	public String getId() {
		return id;
	}

	public String getBarCode() {
		return barCode;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getCardno() {
		return cardno;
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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getMotherName() {
		return motherName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRegionId() {
		return regionId;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
