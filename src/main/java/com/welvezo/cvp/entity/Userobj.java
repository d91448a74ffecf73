/*
 * Serializable type with no fields beyond its fixed version id.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 聊天评价中的用户对象，应用只随 ChatPraise 保存
 */
public class Userobj implements Serializable {

	private static final long serialVersionUID = 1L;
}
