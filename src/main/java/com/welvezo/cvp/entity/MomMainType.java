/*
 * Serializable category node that can nest. Each node holds an int termid, a title, an image path,
 * a Boolean status flag, a level number and an optional list of child nodes of the same type.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MomMainType implements Serializable {
	private static final long serialVersionUID = 1L;
	private int termid = 0;//主键
	private String name = "";//标题
	private String imgurl = "";//图片路径
	/**
	 * Boxed Boolean starting as false. After setIsstatus(null), unboxing the getter's result in a
	 * condition throws NullPointerException.
	 */
	private Boolean isstatus = false;

	private int levelnum;//等级
	/**
	 * Stays null until setSubList is called, so walking the tree needs a null check on each node's
	 * children.
	 */
	private ArrayList<MomMainType> subList;

	public MomMainType() {
	}

	/**
	 * Leaves isstatus false, levelnum 0 and subList null.
	 */
	public MomMainType(int termid, String name, String imgurl) {
		super();
		this.termid = termid;
		this.name = name;
		this.imgurl = imgurl;
	}

	public Boolean getIsstatus() {
		return isstatus;
	}

	public void setIsstatus(Boolean isstatus) {
		this.isstatus = isstatus;
	}

	public int getLevelnum() {
		return levelnum;
	}

	public void setLevelnum(int levelnum) {
		this.levelnum = levelnum;
	}

	public ArrayList<MomMainType> getSubList() {
		return subList;
	}

	public void setSubList(ArrayList<MomMainType> subList) {
		this.subList = subList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTermid() {
		return termid;
	}

	public void setTermid(int termid) {
		this.termid = termid;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

}
