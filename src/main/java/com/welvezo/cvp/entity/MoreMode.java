/*
 * Immutable menu item: the constructor sets the int image id, the text and fg, and only getters
 * follow.
 */
package com.welvezo.cvp.entity;

/**
 * 更多功能条目：图标、文字
 */
public class MoreMode {

	private boolean fg;
	private int imageId;
	private String text;

	/**
	 * Arguments come in the order imageId, text, fg, which differs from the field declaration
	 * order.
	 */
	public MoreMode(int imageId, String text, boolean fg) {
		this.imageId = imageId;
		this.text = text;
		this.fg = fg;
	}

	public boolean isFg() {
		return fg;
	}

	public int getImageId() {
		return imageId;
	}

	public String getText() {
		return text;
	}
}
