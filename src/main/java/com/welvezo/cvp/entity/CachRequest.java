/*
 * Plain row holder for one cached API call, keyed by the request digest together with user and
 * version, with the stored response text. It has only getters and setters.
 */
package com.welvezo.cvp.entity;

/**
 * 接口缓存：请求的 MD5 与返回内容，按用户和版本区分
 */
public class CachRequest {

	/**
	 * An int row id, 0 until assigned.
	 */
	private int id;
	/**
	 * Holds the request's MD5 digest rather than the request itself, so lookups compare digests.
	 */
	private String request;
	private String response;
	private String userId;
	private String version;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
