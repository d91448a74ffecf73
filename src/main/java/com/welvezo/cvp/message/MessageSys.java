/*
 * Mutable local message awaiting upload. It has the fields of MessageSys2 except fgDel, fggoout
 * and timegoout, and its id is an int rather than a string. Every field has a getter and a setter.
 */
package com.welvezo.cvp.message;

/**
 * 本地产生、待上传的系统消息（/systemUtil/uploadMessage2_0）
 */
public class MessageSys {

	/**
	 * An int id, 0 by default, cannot hold the string ids that MessageSys2 uses, so converting
	 * between the two needs its own id mapping.
	 */
	private int id;
	/**
	 * Plain string; nothing in this class encodes or decodes it.
	 */
	private String context;
	private String createDate;
	private int fgReaded;
	private String objectId;
	private int objectType;
	/**
	 * A string, so text comparison places "10" before "9"; numeric ordering needs parsing first.
	 */
	private String orderIndex;
	private int systemType;
	private int type;
	private String userId;
	private String version;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getFgReaded() {
		return fgReaded;
	}

	public void setFgReaded(int fgReaded) {
		this.fgReaded = fgReaded;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public int getObjectType() {
		return objectType;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	public String getOrderIndex() {
		return orderIndex;
	}

	public void setOrderIndex(String orderIndex) {
		this.orderIndex = orderIndex;
	}

	public int getSystemType() {
		return systemType;
	}

	public void setSystemType(int systemType) {
		this.systemType = systemType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
