/*
 * Serializable record of one vaccination reminder item: title, vaccine id, vaccine name and time.
 * Each starts as an empty string, so getters return null only after null is set.
 */
package com.welvezo.cvp.message;

import java.io.Serializable;

/**********************************************************************************************************
 * 模块名、类名 	: 我的消息 接种提醒，必打建议
 *********************************************************************************************************/
public class MessageDatMust implements Serializable
{
	/**
	 * A fixed value keeps serialized instances readable while the fields stay unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String title = "";  
	private String vaccneId = "";
	private String vaccneName = "";
	private String time = "";
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getVaccneId()
	{
		return vaccneId;
	}
	public void setVaccneId(String vaccneId)
	{
		this.vaccneId = vaccneId;
	}
	public String getVaccneName()
	{
		return vaccneName;
	}
	public void setVaccneName(String vaccneName)
	{
		this.vaccneName = vaccneName;
	}
	public String getTime()
	{
		return time;
	}
	public void setTime(String time)
	{
		this.time = time;
	}
}
