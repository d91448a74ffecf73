/*
 * Generic envelope for one API response. Nothing ties the fields together, so data may be set or
 * null no matter what success says.
 */
package com.welvezo.cvp.entity;

/**
 * 接口返回结果：success、errorCode、msg、data
 * dataString 保存 data 的原始 JSON 文本
 */
public class ApiCallResult<T> {

	private boolean success;	//是否成功
	private int errorCode;	//错误码
	private String msg;	//提示信息
	/**
	 * The type T is fixed by the caller.
	 */
	private T data;	//数据
	/**
	 * Held separately from data; the class never converts one into the other.
	 */
	private String dataString;	//数据原文

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public String getDataString() {
		return dataString;
	}

	public void setDataString(String dataString) {
		this.dataString = dataString;
	}
}
