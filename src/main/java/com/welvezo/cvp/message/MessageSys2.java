/*
 * Server-sent message record kept locally: identity, owner, type codes, the object it points to,
 * order index, read and delete flags, move-out fields and an encoded body. MessageBase holds a
 * subset of this metadata, and MessageStatue carries the matching fgReaded and fgDel pair under
 * the same id.
 */
package com.welvezo.cvp.message;

/**
 * 服务器下发的系统消息，保存在本地数据库
 * fgReaded、fgDel：0 否，1 是
 */
public class MessageSys2 {

	private String id;
	private String context;	//Base64 编码的 MessageDat
	private String createDate;
	private int fgDel;	//0 未删除，1 已删除
	private String fggoout;	//迁出标记
	private int fgReaded;	//0 未读，1 已读
	private String objectId;
	private int objectType;
	private String orderIndex;	//排序
	/**
	 * Primitive int, 0 when absent.
	 */
	private int systemType;
	private String timegoout;	//迁出时间
	private int type;
	private String userId;
	private String version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the encoded form; callers decode the Base64 first, then parse the JSON into a
	 * MessageDat.
	 */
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

	public int getFgDel() {
		return fgDel;
	}

	/**
	 * Any int is stored as given, for example 2, even though only 0 and 1 carry meaning.
	 */
	public void setFgDel(int fgDel) {
		this.fgDel = fgDel;
	}

	public String getFggoout() {
		return fggoout;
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

	public String getOrderIndex() {
		return orderIndex;
	}

	/**
	 * The value is text, so sorting by it places "10" before "9" unless callers parse it.
	 */
	public void setOrderIndex(String orderIndex) {
		this.orderIndex = orderIndex;
	}

	public int getSystemType() {
		return systemType;
	}

	public void setSystemType(int systemType) {
		this.systemType = systemType;
	}

	public String getTimegoout() {
		return timegoout;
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
