/*
 * Serializable reminder message holding a MessageBase, a list of MessageDatMust items and an item
 * name, with plain getters and setters.
 */
package com.welvezo.cvp.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**********************************************************************************************************
 * 模块名、类名 	: 我的消息 接种提醒，必打建议
 *********************************************************************************************************/
public class MessageMust implements Serializable {
	private static final long serialVersionUID = 1L;
	private MessageBase base;
	/**
	 * Null until setContext, so getContext returns null for a new object; the getter returns the
	 * stored list itself, typed as List.
	 */
	private ArrayList<MessageDatMust> context = null;
	private String itemName = "";
	
	public MessageBase getBase() {
		return base;
	}
	public void setBase(MessageBase base) {
		this.base = base;
	}
	
	public List<MessageDatMust> getContext() {
		return context;
	}
	public void setContext(ArrayList<MessageDatMust> context) {
		this.context = context;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	
	
}
