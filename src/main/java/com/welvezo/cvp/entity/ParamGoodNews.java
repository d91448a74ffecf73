/*
 * Getter-only holder for one ad parameter set. Its natural ordering puts the latest start time
 * first, so a sorted list begins with the newest entry.
 */
package com.welvezo.cvp.entity;

/**
 * 启动广告/弹窗广告参数（AppValue.paramMdesc 的 JSON）
 * 排序时开始时间晚的在前
 */
public class ParamGoodNews implements Comparable<ParamGoodNews> {

	private Integer type;	//1 冷启动弹出
	private String start_time;
	private String end_time;
	private String url;
	private String web_link;
	private String native_link;
	/**
	 * Boxed Integer, so it is null when absent; unboxing it without a check throws
	 * NullPointerException.
	 */
	private Integer timeout;	//显示秒数
	/**
	 * Primitive boolean, so it reads false when not filled.
	 */
	private boolean allow_skip;	//是否可跳过
	private String colorStroke;
	private String colorFill;
	private String colorFont;

	@Override
	public int compareTo(ParamGoodNews another) {
		// 开始时间晚的在前，空的排最后
		String mine = start_time == null ? "" : start_time;
		String other = another.start_time == null ? "" : another.start_time;
		// Times are compared as raw strings, so the order follows time only when all values share
		// one fixed-width format: "9" sorts above "10". With mine "x1" and other "x2", the result
		// is positive and this entry sorts after another. A null another throws
		// NullPointerException.
		return other.compareTo(mine);
	}

	public Integer getType() {
		return type;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getUrl() {
		return url;
	}

	public String getWeb_link() {
		return web_link;
	}

	public String getNative_link() {
		return native_link;
	}

	public Integer getTimeout() {
		return timeout;
	}

	public boolean getAllow_skip() {
		return allow_skip;
	}

	public String getColorStroke() {
		return colorStroke;
	}

	public String getColorFill() {
		return colorFill;
	}

	public String getColorFont() {
		return colorFont;
	}
}
