/*
 * Per-user read record for a pop-up parameter. The copy constructor takes the content fields and
 * the string id from an AppValue, and the caller fills userId and isReaded afterwards. Its own int
 * id is separate from idAppValue, so one AppValue can have many of these records.
 */
package com.welvezo.cvp.entity;

/**
 * 弹窗广告的已读记录：按用户保存一份 AppValue 的副本
 * idAppValue 为对应 AppValue 的 id，isReaded 为 "0" 未读、"1" 已读
 */
public class AppValuePop {

	/**
	 * An int row id of its own; it starts at 0 and is never copied from AppValue.
	 */
	private int id;
	private String createDate;
	/**
	 * Holds AppValue.getId() and is the only link back to the source row.
	 */
	private String idAppValue;
	private String isReaded;	//"0" 未读，"1" 已读
	private boolean isstatus;
	private String paramKey;
	private String paramMdesc;
	private String paramName;
	private String paramValue;
	private String userId;

	/**
	 * Leaves every string null and isstatus false.
	 */
	public AppValuePop() {
	}

	/**
	 * 复制 AppValue 的内容，记下它的 id
	 */
	public AppValuePop(AppValue appValue) {
		// userId, isReaded and id are not set here. Example: copying an AppValue with id "a1"
		// gives idAppValue "a1", id 0, and null isReaded until the caller sets it.
		this.idAppValue = appValue.getId();
		this.paramKey = appValue.getParamKey();
		this.paramName = appValue.getParamName();
		this.paramValue = appValue.getParamValue();
		this.paramMdesc = appValue.getParamMdesc();
		this.createDate = appValue.getCreateDate();
		this.isstatus = appValue.getIsstatus();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getIdAppValue() {
		return idAppValue;
	}

	public void setIdAppValue(String idAppValue) {
		this.idAppValue = idAppValue;
	}

	public String getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(String isReaded) {
		this.isReaded = isReaded;
	}

	public boolean getIsstatus() {
		return isstatus;
	}

	public void setIsstatus(boolean isstatus) {
		this.isstatus = isstatus;
	}

	public String getParamKey() {
		return paramKey;
	}

	public void setParamKey(String paramKey) {
		this.paramKey = paramKey;
	}

	public String getParamMdesc() {
		return paramMdesc;
	}

	public void setParamMdesc(String paramMdesc) {
		this.paramMdesc = paramMdesc;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
