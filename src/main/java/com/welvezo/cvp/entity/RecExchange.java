/*
 * Immutable once built: the constructor sets action, time, remain and change, and only getters
 * follow.
 */
package com.welvezo.cvp.entity;

/**
 * 积分兑换记录
 */
public class RecExchange {

	private String action;
	private String time;
	/**
	 * Both counts are long and unchecked; nothing here ties remain to change.
	 */
	private long remain;
	private long change;

	public RecExchange(String action, String time, long remain, long change) {
		this.action = action;
		this.time = time;
		this.remain = remain;
		this.change = change;
	}

	public String getAction() {
		return action;
	}

	public String getTime() {
		return time;
	}

	public long getRemain() {
		return remain;
	}

	public long getChange() {
		return change;
	}
}
