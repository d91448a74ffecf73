/*
 * Mutable record of one cached request: two string keys, the stored response and an int id.
 * Nothing here computes or checks the digests, so whoever fills the fields must hash them first.
 */
package com.welvezo.cvp.entity;

/**
 * 请求参数缓存（request、requestParam 存 MD5）
 */
public class PageParam {

	private int id;
	/**
	 * The accessors keep the reponse spelling, so callers must use getReponse and setReponse.
	 */
	private String reponse;
	private String request;
	private String requestParam;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getReponse() {
		return reponse;
	}

	public void setReponse(String reponse) {
		this.reponse = reponse;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getRequestParam() {
		return requestParam;
	}

	public void setRequestParam(String requestParam) {
		this.requestParam = requestParam;
	}
}
