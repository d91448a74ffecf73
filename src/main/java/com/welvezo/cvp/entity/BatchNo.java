/*
 * Vaccine batch record. It holds ids, the batch number, validity, production and creation dates,
 * version and status, plus vaccine, company, price and breed text. Every field is a string that
 * starts empty. Getters and setters read and write each field directly, with no validation or
 * conversion, so callers must supply values in whatever format their source uses.
 */
package com.welvezo.cvp.entity;

public class BatchNo extends AbstractEntity {

	/**
	 * vaccineid and vaccineId are two separate fields with their own accessor pairs, getVaccineid
	 * and getVaccineId. Setting one leaves the other unchanged, so code must read the one that its
	 * data source fills.
	 */
	private String vaccineid = "";

	private String id = "";
	private String vaccineId = "";
	private String companyId = "";
	private String batchNo = "";
	private String vaccBreedId = "";
	/**
	 * Dates are strings, so ordering validDate or produceDate as text matches date order only for
	 * a fixed-width format such as yyyy-MM-dd. Other formats must be parsed before they are
	 * compared.
	 */
	private String validDate = "";
	private String createDate = "";
	private String version = "";
	private String isStatus = "";
	private String produceDate = "";
	private String createCompanyId = "";

	/**
	 * These four text fields sit beside the id fields above. Nothing here keeps them consistent
	 * with vaccineId, companyId or vaccBreedId.
	 */
	private String vaccine = "";
	private String company = "";
	private String vaccPrice = "";
	private String vaccBreed = "";

	public String getVaccineid() {
		return vaccineid;
	}

	public void setVaccineid(String vaccineid) {
		this.vaccineid = vaccineid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVaccineId() {
		return vaccineId;
	}

	public void setVaccineId(String vaccineId) {
		this.vaccineId = vaccineId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getVaccBreedId() {
		return vaccBreedId;
	}

	public void setVaccBreedId(String vaccBreedId) {
		this.vaccBreedId = vaccBreedId;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIsStatus() {
		return isStatus;
	}

	public void setIsStatus(String isStatus) {
		this.isStatus = isStatus;
	}

	public String getProduceDate() {
		return produceDate;
	}

	public void setProduceDate(String produceDate) {
		this.produceDate = produceDate;
	}

	public String getCreateCompanyId() {
		return createCompanyId;
	}

	public void setCreateCompanyId(String createCompanyId) {
		this.createCompanyId = createCompanyId;
	}

	public String getVaccine() {
		return vaccine;
	}

	public void setVaccine(String vaccine) {
		this.vaccine = vaccine;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getVaccPrice() {
		return vaccPrice;
	}

	public void setVaccPrice(String vaccPrice) {
		this.vaccPrice = vaccPrice;
	}

	public String getVaccBreed() {
		return vaccBreed;
	}

	public void setVaccBreed(String vaccBreed) {
		this.vaccBreed = vaccBreed;
	}

}
