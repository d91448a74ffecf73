/*
 * Mutable record that pairs one block of content with the paging state it came from: page number,
 * start id, type, doctor id and a filter flag. No field is validated or derived from another.
 */
package com.welvezo.cvp.entity;

/**
 * 分页数据缓存
 */
public class PageCache {

	private int id;
	/**
	 * Content is kept as one opaque string; this class neither parses nor checks it.
	 */
	private String content;
	/**
	 * Primitive int, so it reads 0 until setCurPage runs.
	 */
	private int curPage;
	private String doctorId;
	private String flagFitler;
	private String startId;
	private String type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getFlagFitler() {
		return flagFitler;
	}

	public void setFlagFitler(String flagFitler) {
		this.flagFitler = flagFitler;
	}

	public String getStartId() {
		return startId;
	}

	public void setStartId(String startId) {
		this.startId = startId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
