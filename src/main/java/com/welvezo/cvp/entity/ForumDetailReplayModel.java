/*
 * Plain data holder for one reply in a forum topic: its own id, the topic and parent ids that
 * place it in a thread, author details, text, media, and read or removed flags. Values go in and
 * out only through getters and setters, which store and return fields unchanged with no checks.
 * Several text fields start as empty strings, so their getters return "" rather than null until a
 * null is set. Other fields, such as id, topicId, parentId, contexts, agreeNum, time and
 * createDate, start as null. The userId field sits behind two accessor pairs.
 */
package com.welvezo.cvp.entity;

/**
 * 帖子回复详情
 * 
 */
public class ForumDetailReplayModel extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	private String id;

	/**
	 * 主题ID
	 */
	private String topicId;

	/**
	 * 父ID
	 */
	private String parentId;

	/**
	 * Shared by getUserId/setUserId and getUserid/setUserid, so writing through either pair
	 * changes what both return.
	 */
	private String userId;

	private String contexts;

	private String version;


	/**
	 * 点赞总数
	 */
	private String agreeNum;

	/**
	 * （帖子列表中使用）当前用户是否已经点赞
	 */
	private String isAgree;

	/**
	 * 回复人昵称
	 */
	private String replyUserName = "";

	/**
	 * 回复人头像路径
	 */
	private String replyUserImageURL = "";
	/**
	 * 回复时间
	 */
	private String time;

	/**
	 * 回复人添加的图片url
	 */
	private String replyImg = "";

	/**
	 * 是否已删除
	 */
	private boolean isRemove;

	/**
	 * 是否已读
	 */
	private boolean isRead;

	/**
	 * 多媒体信息
	 */
	private String media = "";

	/**
	 * 被回复消息
	 */
	private String bbsreply = "";
	/**
	 * 回复人身份标记
	 */
	private String identityTags = "";

	/**
	 * This is a primitive int, so an unset gender reads as 0, never null.
	 */
	private int gender;
	/**
	 * 宝宝的生日
	 */
	private String baby_birthdate = "";
	/**
	 * 回复是否已经读取
	 */
	private boolean replyIsread;

	private String userType;
	private String createDate;

	public String getBaby_birthdate() {
		return baby_birthdate;
	}

	public void setBaby_birthdate(String baby_birthdate) {
		this.baby_birthdate = baby_birthdate;
	}

	public String getIdentityTags() {
		return identityTags;
	}

	public void setIdentityTags(String identityTags) {
		this.identityTags = identityTags;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * replyIsread and isRead are independent booleans, both false until set, and setting one never
	 * changes the other.
	 */
	public boolean isReplyIsread() {
		return replyIsread;
	}

	public void setReplyIsread(boolean replyIsread) {
		this.replyIsread = replyIsread;
	}

	public String getBbsreply() {
		return bbsreply;
	}

	public void setBbsreply(String bbsreply) {
		this.bbsreply = bbsreply;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * These accessors follow boolean bean naming, isRemove/setRemove, so bean-style tools see the
	 * property as remove, not isRemove.
	 */
	public boolean isRemove() {
		return isRemove;
	}

	public void setRemove(boolean isRemove) {
		this.isRemove = isRemove;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public String getReplyImg() {
		return replyImg;
	}

	public void setReplyImg(String replyImg) {
		this.replyImg = replyImg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Second accessor pair over the same userId field as getUserId. Both pairs must keep pointing
	 * at that one field or they will return different values.
	 */
	public String getUserid() {
		return userId;
	}

	public void setUserid(String userId) {
		this.userId = userId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}


	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getContexts() {
		return contexts;
	}

	public void setContexts(String contexts) {
		this.contexts = contexts;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * The count is kept as text, so arithmetic on it means parsing by the caller, and the getter
	 * returns null until set.
	 */
	public String getAgreeNum() {
		return agreeNum;
	}

	public void setAgreeNum(String agreeNum) {
		this.agreeNum = agreeNum;
	}

	/**
	 * isAgree is a String, not a boolean, so its flag value is compared as text.
	 */
	public String getIsAgree() {
		return isAgree;
	}

	public void setIsAgree(String isAgree) {
		this.isAgree = isAgree;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	public String getReplyUserImageURL() {
		return replyUserImageURL;
	}

	public void setReplyUserImageURL(String replyUserImageURL) {
		this.replyUserImageURL = replyUserImageURL;
	}
}
