package com.welvezo.cvp.entity;

/**
 * Topic entry; the int fields systemType, topicType, flag and version default to 0, and the String
 * fields default to null.
 */
public class ForumModel extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 系统类型
	 */
	private int systemType;

	/**
	 * 主题
	 */
	private String topic;

	/**
	 * 跳转内容
	 */
	private String contents;

	/**
	 * 内容摘要
	 */
	private String abbrev;

	/**
	 * 贴子主题图片
	 */
	private String topicImg;

	/**
	 * 贴子类型
	 */
	private int topicType;

	/**
	 * 标志
	 */
	private int flag;

	/**
	 * 创建日期
	 */
	private String createDate;

	/**
	 * 版本
	 */
	private int version;

	/**
	 * @return the createDate
	 */
	public String getCreateDate() {
		return createDate;
	}

	/**
	 * @return the version
	 */
	public int getVersion() {
		// version is an int here, while ForumDetailReplayModel keeps it as a String.
		return version;
	}

	/**
	 * @param createDate
	 *            the createDate to set
	 */
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * @return the systemType
	 */
	public int getSystemType() {
		return systemType;
	}

	/**
	 * @param systemType
	 *            the systemType to set
	 */
	public void setSystemType(int systemType) {
		this.systemType = systemType;
	}

	/**
	 * @return the topic
	 */
	public String getTopic() {
		return topic;
	}

	/**
	 * @param topic
	 *            the topic to set
	 */
	public void setTopic(String topic) {
		this.topic = topic;
	}

	/**
	 * @return the contents
	 */
	public String getContents() {
		return contents;
	}

	/**
	 * @param contents
	 *            the contents to set
	 */
	public void setContents(String contents) {
		this.contents = contents;
	}

	/**
	 * @return the flag
	 */
	public int getFlag() {
		return flag;
	}

	/**
	 * @param flag
	 *            the flag to set
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * @return the abbrev
	 */
	public String getAbbrev() {
		return abbrev;
	}

	/**
	 * @param abbrev
	 *            the abbrev to set
	 */
	public void setAbbrev(String abbrev) {
		this.abbrev = abbrev;
	}

	/**
	 * @return the topicImg
	 */
	public String getTopicImg() {
		return topicImg;
	}

	/**
	 * @param topicImg
	 *            the topicImg to set
	 */
	public void setTopicImg(String topicImg) {
		this.topicImg = topicImg;
	}

	/**
	 * @return the topicType
	 */
	public int getTopicType() {
		return topicType;
	}

	/**
	 * @param topicType
	 *            the topicType to set
	 */
	public void setTopicType(int topicType) {
		this.topicType = topicType;
	}

	@Override
	public String toString() {
		// Lists only the fields declared in this class, with contents and abbrev in full.
		return "ForumModel [systemType=" + systemType + ", topic=" + topic
				+ ", contents=" + contents
				+ ", flag=" + flag + ", abbrev=" + abbrev
				+ ", topicImg=" + topicImg + ", topicType=" + topicType
				+ ", createDate=" + createDate + ", version=" + version + "]";
	}
}
