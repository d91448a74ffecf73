/*
 * Serializable favorite record that can carry an Article, a BbsQuestion or a Tdict payload
 * alongside its own id, name, text, image URL, creation date, staff and object ids, times, type
 * and version. Each payload is a separate field, and nothing here ensures that exactly one is
 * filled.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 收藏记录（/staffinfo）
 */
public class WebFavorite implements Serializable {

	/**
	 * A fixed version id keeps serialized forms readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private Article articleData;
	private BbsQuestion bbsQuestion;
	private String conText;
	private String createDate;
	/**
	 * Primitive booleans, so a new record starts with both delete and showDelete false.
	 */
	private boolean delete;
	/**
	 * Getter only, so nothing in this class assigns it.
	 */
	private String imageurl;
	private String name;
	private String objectId;
	private boolean showDelete;
	private String staffId;
	private Tdict tdictData;
	private String times;
	/**
	 * Primitive int, 0 when unset; nothing here ties its value to the payload field that is
	 * filled.
	 */
	private int type;
	private String version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setArticleData(Article articleData) {
		this.articleData = articleData;
	}

	public BbsQuestion getBbsQuestion() {
		return bbsQuestion;
	}

	public void setBbsQuestion(BbsQuestion bbsQuestion) {
		this.bbsQuestion = bbsQuestion;
	}

	public String getConText() {
		return conText;
	}

	public void setConText(String conText) {
		this.conText = conText;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public boolean isShowDelete() {
		return showDelete;
	}

	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public void setTdictData(Tdict tdictData) {
		this.tdictData = tdictData;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
