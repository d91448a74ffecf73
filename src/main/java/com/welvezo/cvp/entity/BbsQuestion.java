/*
 * Serializable forum post record with many loosely related fields and no logic. Several values
 * come in more than one form: two reply lists, three text fields, and both a string and an int
 * answer count. The adapter in this code reads contents, imageUrl, gender, userName and
 * createDate. Many fields lack a setter or a getter, and unset lists stay null while unset ints
 * stay 0.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 社区帖子/提问
 */
public class BbsQuestion implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String address;
	/**
	 * Read through isAgreeNull, unlike most booleans here, which use a get prefix.
	 */
	private boolean agreeNull;
	/**
	 * agreeNum and agreeThememNum are separate counters, each with its own setter.
	 */
	private int agreeNum;
	private int agreeThememNum;
	/**
	 * Getter only, separate from bbsreply below; each list is null until filled.
	 */
	private List<BbsReply> allBbsReply;
	private int attention;
	/**
	 * Has a setter and no getter, so values written here are not read back through this class.
	 */
	private String baby_age_str;
	private String baby_birthdate;
	/**
	 * The only reply list with a setter.
	 */
	private List<BbsReply> bbsreply;
	/**
	 * A string answer count, separate from the int reply_count.
	 */
	private String cntAnswer;
	/**
	 * contents, context and context1 are three separate text fields; the doctor-question adapter
	 * shows contents.
	 */
	private String contents;
	private String context;
	private String context1;
	private String createDate;
	private String dzLists;
	private String flag;
	/**
	 * An int passed to ImageLoadUtil.loadImageByType together with imageUrl to pick an avatar.
	 */
	private int gender;
	private String identityTags;
	private String imageUrl;
	/**
	 * An int with its own setter, separate from the boolean agreeNull.
	 */
	private int isAgree;
	/**
	 * Read through getIsRead and getIsRemove, not is-prefixed getters.
	 */
	private boolean isRead;
	private boolean isRemove;
	private int isShowLocation;
	private String isWonderful;
	/**
	 * media holds a string while mediaPics holds parsed pictures; the class keeps both and never
	 * converts one into the other.
	 */
	private String media;
	private List<MediaPic> mediaPics;
	private String rankStr;
	/**
	 * An int counter with a setter, unlike the string cntAnswer.
	 */
	private int reply_count;
	private String replyUserName;
	/**
	 * Getter only, named getStick.
	 */
	private boolean stick;
	private String time;
	/**
	 * Read through isTimeEqual and set with setTimeEqual.
	 */
	private boolean timeEqual;
	private String title;
	private String topicImg;
	private String topicType;
	/**
	 * url, urlContent and urlImage have getters only, so they keep whatever filled the fields.
	 */
	private String url;
	private String urlContent;
	private String urlImage;
	private String userId;
	private String userName;
	private String userType;
	/**
	 * Setter only; there is no getVersion.
	 */
	private String version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public boolean isAgreeNull() {
		return agreeNull;
	}

	public int getAgreeNum() {
		return agreeNum;
	}

	public void setAgreeNum(int agreeNum) {
		this.agreeNum = agreeNum;
	}

	public int getAgreeThememNum() {
		return agreeThememNum;
	}

	public void setAgreeThememNum(int agreeThememNum) {
		this.agreeThememNum = agreeThememNum;
	}

	public List<BbsReply> getAllBbsReply() {
		return allBbsReply;
	}

	public int getAttention() {
		return attention;
	}

	public void setAttention(int attention) {
		this.attention = attention;
	}

	public void setBaby_age_str(String baby_age_str) {
		this.baby_age_str = baby_age_str;
	}

	public String getBaby_birthdate() {
		return baby_birthdate;
	}

	public void setBaby_birthdate(String baby_birthdate) {
		this.baby_birthdate = baby_birthdate;
	}

	public List<BbsReply> getBbsreply() {
		return bbsreply;
	}

	public void setBbsreply(List<BbsReply> bbsreply) {
		this.bbsreply = bbsreply;
	}

	public String getCntAnswer() {
		return cntAnswer;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getContext1() {
		return context1;
	}

	public void setContext1(String context1) {
		this.context1 = context1;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getDzLists() {
		return dzLists;
	}

	public void setDzLists(String dzLists) {
		this.dzLists = dzLists;
	}

	public String getFlag() {
		return flag;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getIdentityTags() {
		return identityTags;
	}

	public void setIdentityTags(String identityTags) {
		this.identityTags = identityTags;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getIsAgree() {
		return isAgree;
	}

	public void setIsAgree(int isAgree) {
		this.isAgree = isAgree;
	}

	public boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public boolean getIsRemove() {
		return isRemove;
	}

	public void setIsRemove(boolean isRemove) {
		this.isRemove = isRemove;
	}

	public int getIsShowLocation() {
		return isShowLocation;
	}

	public String getIsWonderful() {
		return isWonderful;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public List<MediaPic> getMediaPics() {
		return mediaPics;
	}

	public void setMediaPics(List<MediaPic> mediaPics) {
		this.mediaPics = mediaPics;
	}

	public String getRankStr() {
		return rankStr;
	}

	public int getReply_count() {
		return reply_count;
	}

	public void setReply_count(int reply_count) {
		this.reply_count = reply_count;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public boolean getStick() {
		return stick;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isTimeEqual() {
		return timeEqual;
	}

	public void setTimeEqual(boolean timeEqual) {
		this.timeEqual = timeEqual;
	}

	public String getTitle() {
		return title;
	}

	public String getTopicImg() {
		return topicImg;
	}

	public String getTopicType() {
		return topicType;
	}

	public String getUrl() {
		return url;
	}

	public String getUrlContent() {
		return urlContent;
	}

	public String getUrlImage() {
		return urlImage;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
