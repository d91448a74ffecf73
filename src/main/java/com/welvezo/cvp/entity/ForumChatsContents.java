/*
 * Serializable record of one community chat message, with sender and receiver ids, names and
 * avatars, the body text, and a nested ForumChatsPic for images. Every field has both a getter and
 * a setter, so an instance can be built field by field and read back in full.
 * CustomerServiceContent repeats the same message fields, but several of them are write-only
 * there.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 社区私信/群聊内容
 */
public class ForumChatsContents implements Serializable {

	/**
	 * Explicit serialization version, so compatibility does not depend on a value computed from
	 * the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String body;
	private String createdate;
	/**
	 * This and filetype are primitive ints defaulting to 0, so an unset value reads as 0.
	 */
	private int dataType;
	private int filetype;
	/**
	 * The nested picture record is itself Serializable, so serializing a message that holds one
	 * does not fail on it.
	 */
	private ForumChatsPic forumChatsPic;
	private String from;
	private String fromavatar;
	private String fromname;
	/**
	 * Gender is an int here but a String in ForumChatsList, so matching the two needs a
	 * conversion.
	 */
	private int gender;
	private String groupid;
	private String imageUrl;
	/**
	 * Both flags are Strings rather than booleans, and this class checks none of their values.
	 */
	private String isdel;
	private String isstatus;
	private String to;
	private String toavatar;
	private String toname;
	private String type;
	private String userName;
	private String version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getFiletype() {
		return filetype;
	}

	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}

	public ForumChatsPic getForumChatsPic() {
		return forumChatsPic;
	}

	public void setForumChatsPic(ForumChatsPic forumChatsPic) {
		this.forumChatsPic = forumChatsPic;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFromavatar() {
		return fromavatar;
	}

	public void setFromavatar(String fromavatar) {
		this.fromavatar = fromavatar;
	}

	public String getFromname() {
		return fromname;
	}

	public void setFromname(String fromname) {
		this.fromname = fromname;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getIsdel() {
		return isdel;
	}

	public void setIsdel(String isdel) {
		this.isdel = isdel;
	}

	public String getIsstatus() {
		return isstatus;
	}

	public void setIsstatus(String isstatus) {
		this.isstatus = isstatus;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getToavatar() {
		return toavatar;
	}

	public void setToavatar(String toavatar) {
		this.toavatar = toavatar;
	}

	public String getToname() {
		return toname;
	}

	public void setToname(String toname) {
		this.toname = toname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
