/*
 * Serializable diary entry with no setters, so its fields can only be read through this class.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 宝宝日记
 */
public class GrowthRecord implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String backgroudimag;
	private String content;
	private String createdate;
	/**
	 * Mood and weather are int codes that default to 0; this class gives them no meaning.
	 */
	private int mood;
	/**
	 * A second date string, kept apart from createdate; nothing here orders or compares the two.
	 */
	private String recoredate;
	private String title;
	/**
	 * Image references are held in one String rather than a list.
	 */
	private String urlimages;
	private int weather;

	public String getId() {
		return id;
	}

	public String getBackgroudimag() {
		return backgroudimag;
	}

	public String getContent() {
		return content;
	}

	public String getCreatedate() {
		return createdate;
	}

	public int getMood() {
		return mood;
	}

	public String getRecoredate() {
		return recoredate;
	}

	public String getTitle() {
		return title;
	}

	public String getUrlimages() {
		return urlimages;
	}

	public int getWeather() {
		return weather;
	}
}
