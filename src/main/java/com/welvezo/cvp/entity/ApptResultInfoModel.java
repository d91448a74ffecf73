/*
 * Serializable record of one appointment result. Some fields have only a getter or only a setter.
 * tijian nests a second record of the same type, which is serialised along with the first.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 预约结果信息（我的预约）
 * tijian 为同时预约的体检记录
 */
public class ApptResultInfoModel implements Serializable {

	/**
	 * A fixed version id keeps serialised instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String babyName;
	private String code;
	private String createdate;
	private String endtime1;
	/**
	 * A primitive with a setter and no getter, so it defaults to false and is never read through
	 * this class.
	 */
	private boolean iscompelte;
	/**
	 * Has a getter but no setter; it stays null unless something fills the field directly.
	 */
	private String isconsolidate;
	/**
	 * Boxed, so unlike iscompelte it can be null, and unboxing a null value throws.
	 */
	private Boolean isstatus;
	private String name;
	private String reason;
	private String starttime1;
	/**
	 * The same type nested, so it is serialised with its parent; it has no setter and may be null.
	 */
	private ApptResultInfoModel tijian;
	private String type;
	private String version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Write-only here: there is no getCreatedate.
	 */
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getEndtime1() {
		return endtime1;
	}

	public void setEndtime1(String endtime1) {
		this.endtime1 = endtime1;
	}

	public void setIscompelte(boolean iscompelte) {
		this.iscompelte = iscompelte;
	}

	public String getIsconsolidate() {
		return isconsolidate;
	}

	public Boolean getIsstatus() {
		return isstatus;
	}

	public void setIsstatus(Boolean isstatus) {
		this.isstatus = isstatus;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReason() {
		return reason;
	}

	public String getStarttime1() {
		return starttime1;
	}

	public void setStarttime1(String starttime1) {
		this.starttime1 = starttime1;
	}

	public ApptResultInfoModel getTijian() {
		return tijian;
	}

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
