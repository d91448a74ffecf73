/*
 * Serializable record of a quick answer that holds an id, staff, content, creation time and remark
 * text. Every field is a string that starts empty, so getters return "" rather than null until a
 * setter stores another value.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

public class AnswerQuickly implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String id = ""; // 主键

	private String staffid = ""; // 员工（多个执行员工）
	private String storecontent = ""; // 内容
	private String createdate = ""; // 创建时间
	private String commets = ""; // 备注

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStaffid() {
		return staffid;
	}

	public void setStaffid(String staffid) {
		this.staffid = staffid;
	}

	public String getStorecontent() {
		return storecontent;
	}

	public void setStorecontent(String storecontent) {
		this.storecontent = storecontent;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getCommets() {
		return commets;
	}

	public void setCommets(String commets) {
		this.commets = commets;
	}

}
