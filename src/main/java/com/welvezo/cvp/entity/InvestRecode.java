/*
 * Flat record of one entry built only from String fields, each with a plain getter and setter and
 * no logic between them. Every field starts as an empty string, so an untouched record reads back
 * "" everywhere, and only a setter given null can make a getter return null. Many fields come as a
 * code plus a separate name-suffixed field, such as locationtype and locationtypename, or nation
 * and nationname. Nothing links the two, so whoever fills the record must set both. Dates,
 * distances and times are text too, so any ordering or arithmetic on them requires parsing by the
 * caller.
 */
package com.welvezo.cvp.entity;

public class InvestRecode extends AbstractEntity {
	/**
	 * id
	 */
	private String id = "";
	/**
	 * regionid
	 */
	private String regionid = "";	
	/**
	 * regionname
	 */
	private String regionname = "";
	/**
	 * addr
	 */
	private String addr = "";
	/**
	 * servgridid
	 */
	private String servgridid = "";
	/**
	 * servgridname
	 */
	private String servgridname = "";
	/**
	 * locationtype
	 */
	private String locationtype = "";	
	/**
	 * locationtypename
	 */
	private String locationtypename = "";	
	/**
	 * landtype
	 */
	private String landtype = "";
	/**
	 * landtypename
	 */
	private String landtypename = "";	
	/**
	 * useraddr
	 */
	private String useraddr = "";	
	/**
	 * relationtype
	 */
	private String relationtype = "";
	/**
	 * relationname
	 */
	private String relationname = "";	
	/**
	 * fathereducation
	 */
	private String fathereducation = "";
	/**
	 * fathereducationname
	 */
	private String fathereducationname = "";	
	/**
	 * mothereducation
	 */
	private String mothereducation = "";
	/**
	 * mothereducationname
	 */
	private String mothereducationname = "";	
	/**
	 * userid
	 */
	private String userid = "";	
	/**
	 * usercode
	 */
	private String usercode = "";	
	/**
	 * usercardno
	 */
	private String usercardno = "";
	/**
	 * username
	 */
	private String username = "";	
	/**
	 * gender
	 */
	private String gender = "";	
	/**
	 * birthdate
	 */
	private String birthdate = "";
	/**
	 * nation
	 */
	private String nation = "";	
	/**
	 * nationname
	 */
	private String nationname = "";	
	/**
	 * birthplace
	 */
	private String birthplace = "";
	/**
	 * birthplacename
	 */
	private String birthplacename = "";	
	/**
	 * category
	 */
	private String category = "";	
	/**
	 * categoryname
	 */
	private String categoryname = "";	
	/**
	 * liveduration
	 */
	private String liveduration = "";	
	/**
	 * livedurationname
	 */
	private String livedurationname = "";	
	/**
	 * companytype
	 */
	private String companytype = "";	
	/**
	 * companyname
	 */
	private String companyname = "";	
	/**
	 * trafficdistance
	 */
	private String trafficdistance = "";
	/**
	 * traffictype
	 */
	private String traffictype = "";	
	/**
	 * trafficname
	 */
	private String trafficname = "";	
	/**
	 * traffictime
	 */
	private String traffictime = "";	
	/**
	 * getinocinfotype
	 */
	private String getinocinfotype = "";	
	/**
	 * infoname
	 */
	private String infoname = "";	
	/**
	 * vacccertificate
	 */
	private String vacccertificate = "";	
	/**
	 * vacccertificatename
	 */
	private String vacccertificatename = "";	
	/**
	 * vacccard
	 */
	private String vacccard = "";	
	/**
	 * iscard
	 */
	private String iscard = "";
	/**
	 * bcgscar
	 */
	private String bcgscar = "";	
	/**
	 * staffid
	 */
	private String staffid = "";	
	/**
	 * staffname
	 */
	private String staffname = "";	
	/**
	 * createdate
	 */
	private String createdate = "";
	/**
	 * version
	 */
	private String version = "";	
	/**
	 * Accessors for the name-suffixed fields are grouped first. Setting locationtypename never
	 * touches locationtype, so after a code changes its matching name must be set as well or the
	 * two disagree.
	 */
	public String getLocationtypename() {
		return locationtypename;
	}
	
	public void setLocationtypename(String locationtypename) {
		this.locationtypename = locationtypename;
	}
	
	public String getLandtypename() {
		return landtypename;
	}
	public void setLandtypename(String landtypename) {
		this.landtypename = landtypename;
	}
	public String getFathereducationname() {
		return fathereducationname;
	}
	public void setFathereducationname(String fathereducationname) {
		this.fathereducationname = fathereducationname;
	}
	public String getMothereducationname() {
		return mothereducationname;
	}
	public void setMothereducationname(String mothereducationname) {
		this.mothereducationname = mothereducationname;
	}
	public String getBirthplacename() {
		return birthplacename;
	}
	public void setBirthplacename(String birthplacename) {
		this.birthplacename = birthplacename;
	}
	/**
	 * categoryname is stored apart from category with no lookup between them. For example,
	 * setCategory with a new code leaves getCategoryname returning the old text.
	 */
	public String getCategoryname() {
		return categoryname;
	}
	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}
	public String getLivedurationname() {
		return livedurationname;
	}
	public void setLivedurationname(String livedurationname) {
		this.livedurationname = livedurationname;
	}
	public String getVacccertificatename() {
		return vacccertificatename;
	}
	public void setVacccertificatename(String vacccertificatename) {
		this.vacccertificatename = vacccertificatename;
	}
	public String getRegionname() {
		return regionname;
	}
	public void setRegionname(String regionname) {
		this.regionname = regionname;
	}
	/**
	 * relationname pairs with relationtype; there is no field named relation, so match the code
	 * and name by these exact names.
	 */
	public String getRelationname() {
		return relationname;
	}
	public void setRelationname(String relationname) {
		this.relationname = relationname;
	}
	public String getNationname() {
		return nationname;
	}
	public void setNationname(String nationname) {
		this.nationname = nationname;
	}
	public String getCompanyname() {
		return companyname;
	}
	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}
	/**
	 * trafficname pairs with traffictype, while trafficdistance and traffictime have no
	 * name-suffixed partner.
	 */
	public String getTrafficname() {
		return trafficname;
	}
	public void setTrafficname(String trafficname) {
		this.trafficname = trafficname;
	}
	/**
	 * infoname is the name-suffixed partner of getinocinfotype, even though it does not repeat
	 * that field's name.
	 */
	public String getInfoname() {
		return infoname;
	}
	public void setInfoname(String infoname) {
		this.infoname = infoname;
	}
	
	/**
	 * id defaults to "" rather than null, so code testing for a missing id must check for the
	 * empty string as well as null.
	 */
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
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getServgridid() {
		return servgridid;
	}
	public void setServgridid(String servgridid) {
		this.servgridid = servgridid;
	}
	public String getServgridname() {
		return servgridname;
	}
	public void setServgridname(String servgridname) {
		this.servgridname = servgridname;
	}
	public String getLocationtype() {
		return locationtype;
	}
	public void setLocationtype(String locationtype) {
		this.locationtype = locationtype;
	}
	public String getLandtype() {
		return landtype;
	}
	public void setLandtype(String landtype) {
		this.landtype = landtype;
	}
	public String getUseraddr() {
		return useraddr;
	}
	public void setUseraddr(String useraddr) {
		this.useraddr = useraddr;
	}
	public String getRelationtype() {
		return relationtype;
	}
	public void setRelationtype(String relationtype) {
		this.relationtype = relationtype;
	}
	public String getFathereducation() {
		return fathereducation;
	}
	public void setFathereducation(String fathereducation) {
		this.fathereducation = fathereducation;
	}
	public String getMothereducation() {
		return mothereducation;
	}
	public void setMothereducation(String mothereducation) {
		this.mothereducation = mothereducation;
	}
	/**
	 * userid, usercode and usercardno are three distinct fields, and setting one leaves the others
	 * as they were.
	 */
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUsercode() {
		return usercode;
	}
	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}
	public String getUsercardno() {
		return usercardno;
	}
	public void setUsercardno(String usercardno) {
		this.usercardno = usercardno;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * gender is text here and compared as a string, unlike the int gender in the forum reply
	 * model.
	 */
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	/**
	 * birthdate is stored exactly as given with no format check, so sorting or age arithmetic
	 * depends on whatever string the setter received.
	 */
	public String getBirthdate() {
		return birthdate;
	}
	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}
	public String getNation() {
		return nation;
	}
	public void setNation(String nation) {
		this.nation = nation;
	}
	public String getBirthplace() {
		return birthplace;
	}
	public void setBirthplace(String birthplace) {
		this.birthplace = birthplace;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getLiveduration() {
		return liveduration;
	}
	public void setLiveduration(String liveduration) {
		this.liveduration = liveduration;
	}
	public String getCompanytype() {
		return companytype;
	}
	public void setCompanytype(String companytype) {
		this.companytype = companytype;
	}
	/**
	 * trafficdistance is text, so a caller computing with it must parse it and handle the empty
	 * default.
	 */
	public String getTrafficdistance() {
		return trafficdistance;
	}
	public void setTrafficdistance(String trafficdistance) {
		this.trafficdistance = trafficdistance;
	}
	public String getTraffictype() {
		return traffictype;
	}
	public void setTraffictype(String traffictype) {
		this.traffictype = traffictype;
	}
	public String getTraffictime() {
		return traffictime;
	}
	public void setTraffictime(String traffictime) {
		this.traffictime = traffictime;
	}
	public String getGetinocinfotype() {
		return getinocinfotype;
	}
	public void setGetinocinfotype(String getinocinfotype) {
		this.getinocinfotype = getinocinfotype;
	}
	public String getVacccertificate() {
		return vacccertificate;
	}
	public void setVacccertificate(String vacccertificate) {
		this.vacccertificate = vacccertificate;
	}
	/**
	 * vacccard, iscard and bcgscar each stand alone, with no name-suffixed partner.
	 */
	public String getVacccard() {
		return vacccard;
	}
	public void setVacccard(String vacccard) {
		this.vacccard = vacccard;
	}
	public String getIscard() {
		return iscard;
	}
	public void setIscard(String iscard) {
		this.iscard = iscard;
	}
	public String getBcgscar() {
		return bcgscar;
	}
	public void setBcgscar(String bcgscar) {
		this.bcgscar = bcgscar;
	}
	/**
	 * staffid and staffname are another independent pair, so both must be set together when the
	 * staff value changes.
	 */
	public String getStaffid() {
		return staffid;
	}
	public void setStaffid(String staffid) {
		this.staffid = staffid;
	}
	public String getStaffname() {
		return staffname;
	}
	public void setStaffname(String staffname) {
		this.staffname = staffname;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	/**
	 * version is a String, unlike the int version in the forum topic model, so incrementing it
	 * means parsing and formatting again.
	 */
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
}
