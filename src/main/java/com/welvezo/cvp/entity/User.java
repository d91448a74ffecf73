package com.welvezo.cvp.entity;

import java.util.List;

/**
 * 登录用户（登录返回的 data），以 JSON 保存在 "user" 中
 */
public class User {

	private String token;	//登录令牌
	private UserInfo userInfo;	//用户信息
	private List<Baby> baby;	//关联的宝宝
	private CompanyModel company;	//所属单位
	private String isAdmin;	//是否管理员

	public String getToken() {
		return token;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public List<Baby> getBaby() {
		return baby;
	}

	public CompanyModel getCompany() {
		return company;
	}

	public String getIsAdmin() {
		return isAdmin;
	}
}
