/*
 * Describes one vaccination entry for a child: schedule date, dose, disease name, mandatory or
 * optional status, inoculation state and batch details. It can travel both as an Android Parcel
 * and by Java serialization. writeToParcel and the Parcel constructor move all thirty fields in
 * one fixed order, and CREATOR uses that constructor to rebuild instances. VaccControl reads
 * choose, shouldinoc, shoulddate and namecn to group and filter entries.
 */
package com.welvezo.cvp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class VaccineInfoModel implements Parcelable, Serializable {
	/**
	 * Fixed so Java-serialized entries stay readable after compatible field changes; Parcel
	 * transport does not use it.
	 */
	private static final long serialVersionUID = 1L;
	private int id;

	/**
	 * Kept as text; VaccControl passes it to DateUtil.compareWithNow and also orders it with
	 * String.compareTo, so its text order must match date order for removeSame to find runs
	 * correctly.
	 */
	private String shoulddate; // 应种时间
	private String no;
	private String code;
	/**
	 * Fields with an empty-string default return "" until set; the other strings start as null,
	 * and id, childId and hasApptInfo start at zero.
	 */
	private String replacevacc = "";
	/**
	 * 疫苗名称
	 */
	private String vaccname = "";

	/**
	 * 宝宝生日
	 */
	private String birthdate;

	/**
	 * 是否接种('1'/'2') 1是未接种 2是已接种
	 */
	private String shouldinoc;

	/**
	 * 疾病中文名称
	 */
	private String namecn;

	/**
	 * 必种/选种
	 */
	private String choose;

	/**
	 * 顺序码(表示顺序的自增)
	 * 
	 * */
	private String sort;

	/**
	 * 宝宝证卡号
	 */
	private String cardno;

	/**
	 * 接种id
	 */
	private String parentid;

	/**
	 * 实际接种时间
	 */
	private String inocdate;

	/**
	 * 最小接种月龄
	 */
	private String minage;

	/**
	 * 公司名称
	 */
	private String companyname;

	/***
	 * 疫苗详细接种知识
	 */
	private String property;

	/**
	 * 所展示内容的类型 必种/选种/正文...
	 */
	private int hasApptInfo;

	/**
	 * 疾病索引 用于判断疾病之间的关系
	 */
	private String category;

	/**
	 * 使用疫苗专用
	 * 结合child_id使用 用以标示是哪个宝宝 用于多个宝宝在同一列表里显示
	 */
	private long childId;

	/**
	 * 使用疫苗专用 类型 ‘0:Ⅰ型疾病’， ‘1:Ⅱ型疾病’,
	 */
	private String levels;

	/**
	 * 宝宝名字
	 */
	private String username;

	/**
	 * 以下为详细接种信息
	 */

	private String batchno = "";

	private String boxtype = "";

	// 接种公司总厂
	private String inocComapnyName = "";

	// 规格
	private String speccapacity = "";

	// 接种公司分厂 不直接显示在列表里
	private String vaccCompanyName = "";

	// 接种批次详清 不直接显示在列表里
	private String docname = "";

	// 接种产品号 不直接显示在列表里
	private String months = "";

	private String totalno = "";

	/**
	 * Leaves fields at their declared defaults; callers fill them through setters.
	 */
	public VaccineInfoModel() {
		super();
	}

	/**
	 * Reads must match writeToParcel one for one: id, childId and hasApptInfo are an int, a long
	 * and an int placed among the strings, so a missed or reordered read shifts every later field.
	 */
	public VaccineInfoModel(Parcel in) {
		this.shoulddate = in.readString();
		this.no = in.readString();
		this.code = in.readString();
		this.birthdate = in.readString();
		this.shouldinoc = in.readString();
		this.namecn = in.readString();
		this.choose = in.readString();
		this.sort = in.readString();
		this.cardno = in.readString();
		this.parentid = in.readString();
		this.inocdate = in.readString();
		this.minage = in.readString();
		this.companyname = in.readString();
		this.property = in.readString();
		// id comes after property, not first.
		this.id = in.readInt();
		this.category = in.readString();
		this.levels = in.readString();
		this.username = in.readString();
		this.childId = in.readLong();
		this.hasApptInfo = in.readInt();
		// This block from vaccname to totalno overwrites the empty-string defaults, and a null
		// written by writeString reads back as null.
		this.vaccname = in.readString();
		this.replacevacc = in.readString();
		this.batchno = in.readString();
		this.boxtype = in.readString();
		this.inocComapnyName = in.readString();
		this.speccapacity = in.readString();
		this.vaccCompanyName = in.readString();
		this.docname = in.readString();
		this.months = in.readString();
		this.totalno = in.readString();
	}

	public String getTotalno() {
		return totalno;
	}

	public void setTotalno(String totalno) {
		this.totalno = totalno;
	}

	public String getBatchno() {
		return batchno;
	}

	public void setBatchno(String batchno) {
		this.batchno = batchno;
	}

	public String getBoxtype() {
		return boxtype;
	}

	public void setBoxtype(String boxtype) {
		this.boxtype = boxtype;
	}

	public String getInocComapnyName() {
		return inocComapnyName;
	}

	public void setInocComapnyName(String inocComapnyName) {
		this.inocComapnyName = inocComapnyName;
	}

	public String getSpeccapacity() {
		return speccapacity;
	}

	public void setSpeccapacity(String speccapacity) {
		this.speccapacity = speccapacity;
	}

	public String getVaccCompanyName() {
		return vaccCompanyName;
	}

	public void setVaccCompanyName(String vaccCompanyName) {
		this.vaccCompanyName = vaccCompanyName;
	}

	public String getDocname() {
		return docname;
	}

	public void setDocname(String docname) {
		this.docname = docname;
	}

	public String getMonths() {
		return months;
	}

	public void setMonths(String months) {
		this.months = months;
	}

	public String getReplacevacc() {
		return replacevacc;
	}

	public void setReplacevacc(String replacevacc) {
		this.replacevacc = replacevacc;
	}

	public long getChildId() {
		return childId;
	}

	public void setChildId(long childId) {
		this.childId = childId;
	}

	public String getVaccname() {
		return vaccname;
	}

	public void setVaccname(String vaccname) {
		this.vaccname = vaccname;
	}

	public int getHasApptInfo() {
		return hasApptInfo;
	}

	public void setHasApptInfo(int hasApptInfo) {
		this.hasApptInfo = hasApptInfo;
	}

	public String getShoulddate() {
		return shoulddate;
	}

	public void setShoulddate(String shoulddate) {
		this.shoulddate = shoulddate;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	/**
	 * VaccControl compares this with "2" for done; any other value, including "1", counts as not
	 * done.
	 */
	public String getShouldinoc() {
		return shouldinoc;
	}

	public void setShouldinoc(String shouldinoc) {
		this.shouldinoc = shouldinoc;
	}

	/**
	 * removeSame in VaccControl groups entries by this value, keeping one per name in each part of
	 * a list.
	 */
	public String getNamecn() {
		return namecn;
	}

	public void setNamecn(String namecn) {
		this.namecn = namecn;
	}

	/**
	 * VaccControl treats only the BiZhong value as mandatory; every other value lands in the
	 * optional lists.
	 */
	public String getChoose() {
		return choose;
	}

	public void setChoose(String choose) {
		this.choose = choose;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getInocdate() {
		return inocdate;
	}

	public void setInocdate(String inocdate) {
		this.inocdate = inocdate;
	}

	public String getMinage() {
		return minage;
	}

	public void setMinage(String minage) {
		this.minage = minage;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLevels() {
		return levels;
	}

	public void setLevels(String levels) {
		this.levels = levels;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Zero: the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here is the parcel format; adding a field needs a matching read at the same
	 * position in the constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.shoulddate);
		dest.writeString(this.no);
		dest.writeString(this.code);
		dest.writeString(this.birthdate);
		dest.writeString(this.shouldinoc);
		dest.writeString(this.namecn);
		dest.writeString(this.choose);
		dest.writeString(this.sort);
		dest.writeString(this.cardno);
		dest.writeString(this.parentid);
		dest.writeString(this.inocdate);
		dest.writeString(this.minage);
		dest.writeString(this.companyname);
		dest.writeString(this.property);
		// Typed writes for id, childId and hasApptInfo sit between the strings, so each must pair
		// with readInt or readLong at the same position.
		dest.writeInt(this.id);
		dest.writeString(this.category);
		dest.writeString(this.levels);
		dest.writeString(this.username);
		dest.writeLong(this.childId);
		dest.writeInt(this.hasApptInfo);

		// Detail fields follow the core block; appending new ones after totalno on both sides
		// leaves earlier positions unchanged.
		dest.writeString(this.vaccname);
		dest.writeString(this.replacevacc);
		dest.writeString(this.batchno);
		dest.writeString(this.boxtype);
		dest.writeString(this.inocComapnyName);
		dest.writeString(this.speccapacity);
		dest.writeString(this.vaccCompanyName);
		dest.writeString(this.docname);
		dest.writeString(this.months);
		dest.writeString(this.totalno);

	}

	/**
	 * Android looks up this public static field by the name CREATOR to unmarshal entries, and
	 * newArray backs typed arrays of them.
	 */
	public static final Creator<VaccineInfoModel> CREATOR = new Creator<VaccineInfoModel>() {
		@Override
		public VaccineInfoModel[] newArray(int size) {
			return new VaccineInfoModel[size];
		}

		/**
		 * 从序列化后的对象中创建原始对象
		 */
		@Override
		public VaccineInfoModel createFromParcel(Parcel source) {
			// 这里的读取顺序应该和writeToParcel()方法中一致
			VaccineInfoModel vci = new VaccineInfoModel(source);
			return vci;
		}
	};

}
