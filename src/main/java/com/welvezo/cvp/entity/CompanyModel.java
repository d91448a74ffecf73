/*
 * Vaccination-site record used when searching for sites. It holds ids, region and parent links,
 * names, coordinates, contact details, hours and dict fields. Every field is a string except the
 * boolean isstatus. Its natural ordering compares name case-insensitively, so sorting a list
 * orders sites by name. sortLetters is only stored here and must be set by the caller.
 */
package com.welvezo.cvp.entity;

import java.util.Locale;

/**
 * 查询接种点的model
 * 
 */
public class CompanyModel extends AbstractEntity implements Comparable<CompanyModel>{
	private static final long serialVersionUID = 1L;
	private String id;// 主键
	private String regionid;// 区域
	private String parentid;// 父节点
	private String alias;// 别名
	private String fname;// 全称
	/**
	 * Coordinates are strings, so any distance or map use has to parse them first.
	 */
	private String latitude;// 纬度
	private String longitude;// 经度
	private String type;// 类型
	private String commets;// 备注
	private String createdate;// 最终修改时间
	private String version;// 版本
	/**
	 * Primitive boolean that defaults to false, unlike the string fields, which default to null.
	 * Its getter is named isIsstatus.
	 */
	private boolean isstatus;// 是否使用
	private String levels;// 级别
	private String isleaf;// 是否最子节点
	private String addrs;// 地址
	private String contact;// 联系人
	/**
	 * The field is telePhone, but the accessors are getTelephone and setTelephone, so bean
	 * introspection sees the property as telephone.
	 */
	private String telePhone;// 联系电话
	private String property;// 性质
	private String parentcompany;

	private String region;
	private String ldict;
	private String pdict;
	private String tdict;

	private String accesstime;
	private String worktime;
	private String name;
	private String code;
	/**
	 * Nothing in this class derives sortLetters from name; it holds only what setSortLetters
	 * stored.
	 */
	private String sortLetters;
	
	public CompanyModel() {
	}

	/**
	 * Builds a name/code pair. Every other field, including id, stays null, and isstatus stays
	 * false.
	 */
	public CompanyModel(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRegionid() {
		return regionid;
	}

	public void setRegionid(String regionid) {
		this.regionid = regionid;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCommets() {
		return commets;
	}

	public void setCommets(String commets) {
		this.commets = commets;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isIsstatus() {
		return isstatus;
	}

	public void setIsstatus(boolean isstatus) {
		this.isstatus = isstatus;
	}

	public String getLevels() {
		return levels;
	}

	public void setLevels(String levels) {
		this.levels = levels;
	}

	public String getIsleaf() {
		return isleaf;
	}

	public void setIsleaf(String isleaf) {
		this.isleaf = isleaf;
	}

	public String getAddrs() {
		return addrs;
	}

	public void setAddrs(String addrs) {
		this.addrs = addrs;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getTelephone() {
		return telePhone;
	}

	public void setTelephone(String telephone) {
		this.telePhone = telephone;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getParentcompany() {
		return parentcompany;
	}

	public void setParentcompany(String parentcompany) {
		this.parentcompany = parentcompany;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getLdict() {
		return ldict;
	}

	public void setLdict(String ldict) {
		this.ldict = ldict;
	}

	public String getPdict() {
		return pdict;
	}

	public void setPdict(String pdict) {
		this.pdict = pdict;
	}

	public String getTdict() {
		return tdict;
	}

	public void setTdict(String tdict) {
		this.tdict = tdict;
	}

	public String getAccesstime() {
		return accesstime;
	}

	public void setAccesstime(String accesstime) {
		this.accesstime = accesstime;
	}

	public String getWorktime() {
		return worktime;
	}

	public void setWorktime(String worktime) {
		this.worktime = worktime;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public int compareTo(CompanyModel another) {
		return getName().toLowerCase(Locale.ENGLISH).compareTo(another.getName().toLowerCase(Locale.ENGLISH));
	}

	@Override
	public String toString() {
		// Lists every field for logging. Unset fields print as "null".
		return "CompanyModel [id=" + id + ", code=" + code + ", name=" + name
				+ ", regionid=" + regionid + ", parentid=" + parentid
				+ ", alias=" + alias + ", fname=" + fname + ", latitude="
				+ latitude + ", longitude=" + longitude + ", type=" + type
				+ ", commets=" + commets + ", createdate=" + createdate
				+ ", version=" + version + ", isstatus=" + isstatus
				+ ", levels=" + levels + ", isleaf=" + isleaf + ", addrs="
				+ addrs + ", contact=" + contact + ", telephone=" + telePhone
				+ ", property=" + property + ", parentcompany=" + parentcompany
				+ ", region=" + region + ", ldict=" + ldict + ", pdict="
				+ pdict + ", tdict=" + tdict + ", accesstime=" + accesstime
				+ ", worktime=" + worktime + ", sortLetters=" + sortLetters
				+ "]";
	}
	
}
