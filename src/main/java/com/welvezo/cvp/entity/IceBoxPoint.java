/*
 * Serializable record of one bound fridge device: device and check identifiers, the current
 * temperature, and three min/max threshold pairs (alert, warn, safe). Every field starts as an
 * empty string, so getters return "" rather than null unless a setter was given null. No accessor
 * validates or converts its value.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 冰箱信息
 * 绑定冰箱时 冰箱实体
 */
public class IceBoxPoint implements Serializable{

	/**
	 * An explicit serial version means Java serialization does not derive one from the class
	 * shape. Changing fields while keeping this value keeps the same stream identifier.
	 */
	private static final long serialVersionUID = 1L;
	//报警最低温度
	private String alerttemmin="";
	
	//报警最高温度
	private String alerttemmax="";
	
	//警告最高温度
	private String warntemmax="";
	
	//警告最低温度
	private String warntemmin="";
	/**
	 * 设备名称
	 */
	private String equipmentname="";
	
	/**
	 * 当前温度
	 */
	private String temperature="";
	
	/**
	 * 安全最高温度
	 */
	private String safetemmax="";
	
	/**
	 * 安全最小温度
	 */
	private String safetemmin="";
	/**
	 * 设备创建时间
	*/
	private String createdate="";
	
	/**设备ID */
	private String id="";
	
	/**物理设备编号 */
	private String equipmentid="";
	
	/**监测编号 */
	private String checkid="";
	/**监测名称 */
	private String checkname="";
	/**
	 * This field name starts with a capital letter. Its accessors are getCheck01/setCheck01, and
	 * the setter assigns it without this. because the lowercase parameter does not shadow the
	 * field.
	 */
	private String Check01="";

	public String getWarntemmax() {
		return warntemmax;
	}

	public void setWarntemmax(String warntemmax) {
		this.warntemmax = warntemmax;
	}

	public String getAlerttemmin() {
		return alerttemmin;
	}

	public void setAlerttemmin(String alerttemmin) {
		this.alerttemmin = alerttemmin;
	}

	public String getAlerttemmax() {
		return alerttemmax;
	}

	public void setAlerttemmax(String alerttemmax) {
		this.alerttemmax = alerttemmax;
	}


	public String getWarntemmin() {
		return warntemmin;
	}

	public void setWarntemmin(String warntemmin) {
		this.warntemmin = warntemmin;
	}

	public String getEquipmentname() {
		return equipmentname;
	}

	public void setEquipmentname(String equipmentname) {
		this.equipmentname = equipmentname;
	}

	/**
	 * The temperature and every threshold are text. Checking a reading against a min/max pair
	 * means parsing all three, and the empty string is what an unset value looks like.
	 */
	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getSafetemmax() {
		return safetemmax;
	}

	public void setSafetemmax(String safetemmax) {
		this.safetemmax = safetemmax;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEquipmentid() {
		return equipmentid;
	}

	public void setEquipmentid(String equipmentid) {
		this.equipmentid = equipmentid;
	}

	public String getCheckid() {
		return checkid;
	}

	public void setCheckid(String checkid) {
		this.checkid = checkid;
	}

	public String getCheckname() {
		return checkname;
	}

	public void setCheckname(String checkname) {
		this.checkname = checkname;
	}

	public String getCheck01() {
		return Check01;
	}

	public void setCheck01(String check01) {
		Check01 = check01;
	}

	public String getSafetemmin() {
		return safetemmin;
	}

	public void setSafetemmin(String safetemmin) {
		this.safetemmin = safetemmin;
	}

}
