/*
 * Selectable vaccine entry for a custom list: a name plus a selected flag. The no-argument
 * constructor leaves the flag false and the name null.
 */
package com.welvezo.cvp.entity;

/**
 * 自定义疫苗
 * 
 */
public class DefaultVacc {
	private boolean fgSel; //选中状态
	private String name; //疫苗名称
	
	public DefaultVacc(boolean fgSel, String name) {
		this.fgSel = fgSel;
		this.name = name;
	}
	
	public DefaultVacc() {
	}

	public boolean isFgSel() {
		return fgSel;
	}
	public void setFgSel(boolean fgSel) {
		this.fgSel = fgSel;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
