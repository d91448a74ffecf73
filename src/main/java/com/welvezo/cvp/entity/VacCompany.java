/*
 * Parcelable record of a vaccine's batch, manufacturer, specification and price identifiers, all
 * strings, passed between Android components. writeToParcel and the Parcel constructor move the
 * eight fields in the same fixed order, and CREATOR rebuilds an instance from that stream. The two
 * specification fields are kept equal by their setters.
 */
package com.welvezo.cvp.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 厂家批号等的model
 */
public class VacCompany implements Parcelable{

	/**
	 * 疫苗批号
	 */
	private String batchNo = "";
	
	/**
	 * 接种部位(二期接种时 为舌)
	 */
	private String vaccBreedId = "";
	
	/**
	 * 规格Id
	 */
	private String speccapacity = "";
	
	/**
	 * 疫苗生产厂家
	 */
	private String companyname = "";
	/**
	 * 规格 名称
	 */
	private String speccaPacityName = "";
	

	private String vaccPriceId = "";
	
	private String priceid = "";

	/**
	 * 疫苗生产厂家
	 */
	private String companyId="";


	/**
	 * The only constructor, so every instance comes from a Parcel; reads must follow
	 * writeToParcel's order, companyId first, or values land in the wrong fields.
	 */
	public VacCompany(Parcel in){
		this.companyId=in.readString();
		this.batchNo=in.readString();
		this.vaccBreedId=in.readString();
		this.speccapacity=in.readString();
		this.companyname=in.readString();
		this.speccaPacityName=in.readString();
		this.vaccPriceId=in.readString();
		this.priceid=in.readString();
	}
	

	public String getPriceid() {
		return priceid;
	}

	public void setPriceid(String priceid) {
		this.priceid = priceid;
	}

	public String getVaccPriceId() {
		return vaccPriceId;
	}

	public void setVaccPriceId(String vaccPriceId) {
		this.vaccPriceId = vaccPriceId;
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

	public String getSpeccapacity() {
		return speccapacity;
	}

	/**
	 * Also copies the value into speccaPacityName, so after either setter both fields hold the
	 * same string.
	 */
	public void setSpeccapacity(String speccapacity) {
		this.speccapacity = speccapacity;
		this.speccaPacityName=speccapacity;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getSpeccaPacityName() {
		return speccaPacityName;
	}

	public void setSpeccaPacityName(String speccaPacityName) {
		this.speccaPacityName = speccaPacityName;
		this.speccapacity=speccaPacityName;
	}

	/**
	 * Zero means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Parcel strings carry no field names; inserting or reordering a write here needs the same
	 * change in the constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.companyId);
		dest.writeString(this.batchNo);
		dest.writeString(this.vaccBreedId);
		dest.writeString(this.speccapacity);
		dest.writeString(this.companyname);
		dest.writeString(this.speccaPacityName);
		dest.writeString(this.vaccPriceId);
		dest.writeString(this.priceid);
	}

	/**
	 * Android finds this public static field by the name CREATOR when unmarshalling; newArray
	 * supports typed arrays of parcelled values.
	 */
	public static final Creator<VacCompany> CREATOR = new Creator<VacCompany>() {
		@Override
		public VacCompany[] newArray(int size) {
			return new VacCompany[size];
		}

		/**
		 * 从序列化后的对象中创建原始对象
		 */
		@Override
		public VacCompany createFromParcel(Parcel source) {
			// 这里的读取顺序应该和writeToParcel()方法中一致
			VacCompany vci = new VacCompany(source);
			return vci;
		}
	};

	
	
}
