/*
 * Serializable subset of a system message's metadata: id, creation date, read flag, object link,
 * type, order index, owner, version and the two move-out fields. It has no context, fgDel or
 * systemType, so a base built from a message carries metadata only.
 */
package com.welvezo.cvp.message;

import java.io.Serializable;

/**
 * 消息基本信息（来自 MessageSys2）
 */
public class MessageBase implements Serializable {

	/**
	 * A fixed version id keeps serialized forms readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String createDate;
	private String fggoout;
	/**
	 * Primitive int, 0 until set.
	 */
	private int fgReaded;
	private String objectId;
	private int objectType;
	/**
	 * Spelled orderindex here but orderIndex in MessageSys and MessageSys2, so copying between
	 * these classes needs an explicit mapping.
	 */
	private String orderindex;
	private String timegoout;
	private int type;
	private String userId;
	private String version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setFggoout(String fggoout) {
		this.fggoout = fggoout;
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

	public void setOrderindex(String orderindex) {
		this.orderindex = orderindex;
	}

	public void setTimegoout(String timegoout) {
		this.timegoout = timegoout;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
