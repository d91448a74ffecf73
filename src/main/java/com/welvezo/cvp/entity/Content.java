/*
 * Serializable holder for descriptive text: category, level name, work company name, description,
 * expertise and a second description. All of them are strings that start null.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

public class Content implements Serializable {

      /**
       * Declared static and not final, so there is one value shared by the whole class, and
       * setSerialversionuid can change it at run time.
       */
      private static long serialVersionUID = 1L;
      private String category;
      private String level_name;
      private String work_company_name;
      private String description;
      private String expertise;
      private String description_v1;
	/**
	 * These static accessors read and write that single class-wide value, not a field of each
	 * object.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public static void setSerialversionuid(long serialVersionUID) {
		Content.serialVersionUID = serialVersionUID;
	}
	@Override
	public String toString() {
		return "Content [category=" + category + ", level_name=" + level_name
				+ ", work_company_name=" + work_company_name + ", description="
				+ description + ", expertise=" + expertise
				+ ", description_v1=" + description_v1 + "]";
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	/**
	 * Accessor names keep the underscores of their fields, for example getLevel_name for
	 * level_name.
	 */
	public String getLevel_name() {
		return level_name;
	}
	public void setLevel_name(String level_name) {
		this.level_name = level_name;
	}
	public String getWork_company_name() {
		return work_company_name;
	}
	public void setWork_company_name(String work_company_name) {
		this.work_company_name = work_company_name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getExpertise() {
		return expertise;
	}
	public void setExpertise(String expertise) {
		this.expertise = expertise;
	}
	public String getDescription_v1() {
		return description_v1;
	}
	public void setDescription_v1(String description_v1) {
		this.description_v1 = description_v1;
	}
	
}
