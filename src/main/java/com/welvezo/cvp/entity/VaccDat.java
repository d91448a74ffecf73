/*
 * Serializable request data for a vaccination application: thirteen string fields with getters and
 * setters and no other behaviour. Java serialization writes all of them since none is transient,
 * and the fixed serialVersionUID of 1 keeps older streams readable after compatible field
 * additions.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/*
 * 申请接种疫苗接口请求数据源
 */
public class VaccDat implements Serializable{

	/**
	         *  
		    <id>申请id</id>
            <inquireid>预约id</inquireid>
            <vaccineid>疫苗id</vaccineid>
            <innervaccineid>疫苗定义id</innervaccineid>
            <vaccinename>疫苗名称</vaccinename>
            <no>次数</no>
            <breedid>接种部位</breedid>
            <NoTInocreasonId>不能接种的原因id</NoTInocreasonId>
            <notinocreason>原因</notinocreason>
            <inocdate>接种时间</inocdate>
            <createdate>创建时间</createdate>
            <version>版本</version>
	 */
    private static final long serialVersionUID = 1L;
	/**
	 * Every field starts as an empty string, so a fresh instance returns "" rather than null;
	 * setters accept null and store it unchanged.
	 */
	private String id = "";
	private String inquireid = "";
	private String vaccineid = "";
	private String innervaccineid = "";
	private String vaccinename = "";
	/**
	 * The dose count is kept as text, so callers must parse it before doing arithmetic.
	 */
	private String no = "";
	private String breedid = "";
	/**
	 * breedname and notinocreasonname have no tag in the javadoc list above; they sit beside
	 * breedid and notinocreason but are set independently.
	 */
	private String breedname = "";
	private String notinocreason = "";
	private String notinocreasonname = "";
	/**
	 * Dates are plain strings; no format is checked on set.
	 */
	private String inocdate = "";
	private String createdate = "";
	/**
	 * version is stored and returned as given; the class does not compare or increment it.
	 */
	private String version = "";
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getInquireid() {
		return inquireid;
	}
	public void setInquireid(String inquireid) {
		this.inquireid = inquireid;
	}
	public String getVaccineid() {
		return vaccineid;
	}
	public void setVaccineid(String vaccineid) {
		this.vaccineid = vaccineid;
	}
	public String getInnervaccineid() {
		return innervaccineid;
	}
	public void setInnervaccineid(String innervaccineid) {
		this.innervaccineid = innervaccineid;
	}
	public String getVaccinename() {
		return vaccinename;
	}
	public void setVaccinename(String vaccinename) {
		this.vaccinename = vaccinename;
	}
	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public String getBreedid() {
		return breedid;
	}
	public void setBreedid(String breedid) {
		this.breedid = breedid;
	}
	public String getBreedname() {
		return breedname;
	}
	public void setBreedname(String breedname) {
		this.breedname = breedname;
	}
	public String getNotinocreason() {
		return notinocreason;
	}
	public void setNotinocreason(String notinocreason) {
		this.notinocreason = notinocreason;
	}
	public String getNotinocreasonname() {
		return notinocreasonname;
	}
	public void setNotinocreasonname(String notinocreasonname) {
		this.notinocreasonname = notinocreasonname;
	}
	public String getInocdate() {
		return inocdate;
	}
	public void setInocdate(String inocdate) {
		this.inocdate = inocdate;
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
	
	

}
