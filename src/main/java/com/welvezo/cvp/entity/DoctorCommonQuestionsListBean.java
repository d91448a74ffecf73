/*
 * Named group that holds a list of DoctorCommonQuestionsBean tags.
 */
package com.welvezo.cvp.entity;

import java.util.List;

/**
 * 医生常见问题分组
 */
public class DoctorCommonQuestionsListBean {

	/**
	 * Can be replaced through its setter while name stays read-only; it is null until assigned,
	 * and the passed list reference is stored as is, not copied.
	 */
	private List<DoctorCommonQuestionsBean> doctorCommonQuestions;
	private String name;

	public List<DoctorCommonQuestionsBean> getDoctorCommonQuestions() {
		return doctorCommonQuestions;
	}

	public void setDoctorCommonQuestions(List<DoctorCommonQuestionsBean> doctorCommonQuestions) {
		this.doctorCommonQuestions = doctorCommonQuestions;
	}

	public String getName() {
		return name;
	}
}
