/*
 * Plain holder for one system parameter row. It has a getter and setter for every field and no
 * logic. AppValuePop copies its contents through these getters.
 */
package com.welvezo.cvp.entity;

/**
 * 系统参数（/sysParam/queryAppValue），保存在本地数据库
 * paramKey + paramName 定位一项参数，paramMdesc 常为 JSON 描述
 */
public class AppValue {

	/**
	 * A string id; AppValuePop stores it in idAppValue, apart from its own int id.
	 */
	private String id;
	private String createDate;
	private boolean isstatus;	//是否启用
	private String paramKey;
	/**
	 * Kept as raw text; nothing here parses it.
	 */
	private String paramMdesc;
	private String paramName;
	private String paramValue;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	/**
	 * Named getIsstatus rather than isIsstatus, and AppValuePop calls it under this name.
	 */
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
}
