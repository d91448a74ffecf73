/*
 * Push message payload with a title, content, a type of "native" or "web", and a url. For native
 * messages the url is one of the page keys in urlNative, whose positions match the idx constants.
 * A fresh instance's url is urlNative[1], so getIdxNative returns 1.
 */
package com.welvezo.cvp.entity;

/**
 * 推送消息
 */
public class MsgCustom {

	public static final String typeNative = "native";
	public static final String typeWeb = "web";

	public static final int idxHome       = 0;
	public static final int idxVaccinationBook	= 1;
	public static final int idxRemindReservation	= 2;
	public static final int idxNotification	= 3;
	public static final int idxEncyclopedia = 4;
	public static final int idxParentingBook = 5;
	public static final int idxAskDoctor = 6;
	public static final int idxEnterSchoolCheck = 7;
	public static final int idxParentCommunity = 8;
	public static final int idxMore = 9;

	/**
	 * Order matters: idxHome through idxMore are the positions of these keys, so inserting a key
	 * shifts every later index.
	 */
	public static final String[] urlNative = {
		"home",
		"vaccinationBook",
		"remindReservation",
		"notification",
		"encyclopedia",
		"parentingBook",
		"askDoctor",
		"enterSchoolCheck",
		"parentCommunity",
		"more",
	};

	//推送标题
	private String title = "快乐疫苗";
	//推送内容
	private String content = "您有来自快乐疫苗的消息提醒！";
	//消息类型
	private String type = typeNative;
	//点击通知后打开的url
	private String url = urlNative[1];

	/**
	 * Linear search of urlNative for url. For example, "askDoctor" gives 6, while an unknown or
	 * null url matches nothing and falls back to 0, the home index.
	 */
	public int getIdxNative(){
		int idx = 0;
		for(int i = 0; i < urlNative.length; i++){
			if(urlNative[i].equals(url)){
				idx = i;
				break;
			}
		}
		return idx;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Calling equals on the constant means a null type returns false here and in isTypeNative.
	 */
	public boolean isTypeWeb(){
		return typeWeb.equals(this.type);
	}
	public boolean isTypeNative(){
		return typeNative.equals(this.type);
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
