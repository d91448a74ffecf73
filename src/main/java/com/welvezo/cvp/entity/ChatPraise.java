/*
 * Serializable chat-room like record. It holds its own id, evaluserid and userid, the group and
 * message ids, a text body, assessvalue, a startmid/endmid pair, creation date and version. Every
 * string field starts empty, while evaluserobj and userobj start null.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 聊天室点赞
 * 
 */
public class ChatPraise implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String id = "";
	private String evaluserid = "";
	private String userid = "";
	private String body = "";
	private String createdate = "";
	private String version = "";
	private String assessvalue = "";
	private String groupid = "";
	/**
	 * startmid and endmid are strings, so treating them as a numeric message range means parsing
	 * them first. This class stores and returns them unchanged.
	 */
	private String startmid = "";
	private String endmid = "";
	private String messageid = "";
	/**
	 * The two nested objects are the only fields with no initial value, so a new instance returns
	 * null for both and callers must check before reading their contents.
	 */
	private Evaluserobj evaluserobj;
	private Userobj userobj;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getEvaluserid() {
		return evaluserid;
	}
	public void setEvaluserid(String evaluserid) {
		this.evaluserid = evaluserid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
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
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getAssessvalue() {
		return assessvalue;
	}
	public void setAssessvalue(String assessvalue) {
		this.assessvalue = assessvalue;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getStartmid() {
		return startmid;
	}
	public void setStartmid(String startmid) {
		this.startmid = startmid;
	}
	public String getEndmid() {
		return endmid;
	}
	public void setEndmid(String endmid) {
		this.endmid = endmid;
	}
	public String getMessageid() {
		return messageid;
	}
	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}
	public Evaluserobj getEvaluserobj() {
		return evaluserobj;
	}
	public void setEvaluserobj(Evaluserobj evaluserobj) {
		this.evaluserobj = evaluserobj;
	}
	public Userobj getUserobj() {
		return userobj;
	}
	public void setUserobj(Userobj userobj) {
		this.userobj = userobj;
	}
	
	
	

}
