/*
 * Serializable reply record, mostly read-only, with setters only for the parent identity and
 * parent name fields. The adapter in this code reads the avatar URL, name, text, date and gender.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 帖子回复，parentId 为 0 表示直接回复帖子
 */
public class BbsReply implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * An int id, while topicId and userId are strings.
	 */
	private int id;
	private String contexts;
	private String createDate;
	/**
	 * An int, like BbsQuestion's gender, and passed the same way to the avatar loader.
	 */
	private int gender;
	private String identityTags;
	/**
	 * Defaults to 0 when unset, so a reply with no parent value reads as a direct reply to the
	 * post.
	 */
	private int parentId;
	private String parentIdentity;
	/**
	 * Field name spelled parentNmae, with a getter and setter of the same spelling.
	 */
	private String parentNmae;
	/**
	 * Read by MyForumReplyAdapter as the avatar source for a reply row.
	 */
	private String replyUserImageURL;
	private String replyUserName;
	private String topicId;
	private String userId;

	public int getId() {
		return id;
	}

	public String getContexts() {
		return contexts;
	}

	public String getCreateDate() {
		return createDate;
	}

	public int getGender() {
		return gender;
	}

	public String getIdentityTags() {
		return identityTags;
	}

	public int getParentId() {
		return parentId;
	}

	public String getParentIdentity() {
		return parentIdentity;
	}

	public void setParentIdentity(String parentIdentity) {
		this.parentIdentity = parentIdentity;
	}

	public String getParentNmae() {
		return parentNmae;
	}

	public void setParentNmae(String parentNmae) {
		this.parentNmae = parentNmae;
	}

	public String getReplyUserImageURL() {
		return replyUserImageURL;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public String getTopicId() {
		return topicId;
	}

	public String getUserId() {
		return userId;
	}
}
