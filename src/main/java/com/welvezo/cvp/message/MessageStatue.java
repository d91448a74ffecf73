/*
 * Mutable per-message status. fgDel and fgReaded are ints that start at 0, and userId ties the
 * status to one account.
 */
package com.welvezo.cvp.message;

/**
 * 消息已读/删除状态，待上报服务器，id 与消息 id 相同
 */
public class MessageStatue {

	private String id;
	/**
	 * Any int is accepted; nothing here limits the flags to 0 and 1.
	 */
	private int fgDel;
	private int fgReaded;
	private String userId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getFgDel() {
		return fgDel;
	}

	public void setFgDel(int fgDel) {
		this.fgDel = fgDel;
	}

	public int getFgReaded() {
		return fgReaded;
	}

	public void setFgReaded(int fgReaded) {
		this.fgReaded = fgReaded;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
