package com.welvezo.cvp.entity;

/**
 * 医生认证审核状态：auditstatus "1" 审核中、"2" 通过、"3" 未通过
 */
public class DoctorAuthor {

	private String id;
	private String auditstatus;
	private String reason;

	public String getId() {
		return id;
	}

	public String getAuditstatus() {
		return auditstatus;
	}

	public String getReason() {
		return reason;
	}
}
