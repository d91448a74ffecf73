/*
 * Getter-only serializable payload: title, subTitle, content, name, imgurl and the text slots
 * text1, text3, text4 and text5. No constructor or setter here assigns them.
 */
package com.welvezo.cvp.message;

import java.io.Serializable;

/**
 * 消息内容（MessageSys2.context 经 Base64 解码后的 JSON）
 */
public class MessageDat implements Serializable {

	/**
	 * A fixed version id keeps serialized forms readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private String content;
	private String imgurl;
	private String name;
	private String subTitle;
	private String text1;
	private String text3;
	private String text4;
	private String text5;
	private String title;

	public String getContent() {
		return content;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getName() {
		return name;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getText1() {
		return text1;
	}

	public String getText3() {
		return text3;
	}

	public String getText4() {
		return text4;
	}

	public String getText5() {
		return text5;
	}

	public String getTitle() {
		return title;
	}
}
