/*
 * Serializable pair of background image lists, full-size and thumbnail, each holding
 * GrowthRecordBgImgUrl entries.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 日记背景图：原图与缩略图列表
 */
public class GrowthRecordBgImage implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Both lists start as empty ArrayLists, so readers get an empty list rather than null unless a
	 * setter stores null; the setters replace the reference without copying.
	 */
	private List<GrowthRecordBgImgUrl> bgImgUrl = new ArrayList<GrowthRecordBgImgUrl>();
	private List<GrowthRecordBgImgUrl> bgThumbnailImgUrl = new ArrayList<GrowthRecordBgImgUrl>();

	public List<GrowthRecordBgImgUrl> getBgImgUrl() {
		return bgImgUrl;
	}

	public void setBgImgUrl(List<GrowthRecordBgImgUrl> bgImgUrl) {
		this.bgImgUrl = bgImgUrl;
	}

	public List<GrowthRecordBgImgUrl> getBgThumbnailImgUrl() {
		return bgThumbnailImgUrl;
	}

	public void setBgThumbnailImgUrl(List<GrowthRecordBgImgUrl> bgThumbnailImgUrl) {
		this.bgThumbnailImgUrl = bgThumbnailImgUrl;
	}
}
