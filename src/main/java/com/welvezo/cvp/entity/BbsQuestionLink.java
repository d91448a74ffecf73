/*
 * Serializable link record that ties a link id and a type string to a BbsQuestion object. All
 * three fields start null.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 关联实体
 */
public class BbsQuestionLink implements Serializable {
	private static final long serialVersionUID = 1L;
	private String linkid;//关联编号
	private BbsQuestion data;//关联对象
	private String type; //关联类型
	
	/**
	 * Static accessor that returns the serialization version constant, 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	@Override
	public String toString() {
		return "BbsQuestionLink [linkid=" + linkid + ", data=" + data
				+ ", type=" + type + "]";
	}
	public String getLinkid() {
		return linkid;
	}
	public void setLinkid(String linkid) {
		this.linkid = linkid;
	}
	public BbsQuestion getData() {
		return data;
	}
	public void setData(BbsQuestion data) {
		this.data = data;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	

}
