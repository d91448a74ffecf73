/*
 * Integer codes for announcement message types and for read and deleted flags, plus display names
 * looked up by type code.
 */
package com.welvezo.cvp.message;

/********************************************
 * 模块名、类名 ：公告消息常量类
 * 功能描述	   ：定义公告消息类型常量
 *****************************************/
public class MessageConstant {

	/**
	 * Stands for all types rather than one, so it has no TypeName entry.
	 */
	public static final int MsgType_ALL = -1; //消息类型：全部
	public static final int MsgType_Hosipital = 0; //消息类型：院方
	public static final int MsgType_Notice = 1; //消息类型：公告
	public static final int MsgType_Must = 2; //消息类型：必打
	public static final int MsgType_Appointment = 3; //消息类型： 预约
	public static final int MsgType_After = 4; //消息类型：留观
	public static final int MsgType_Overdue = 5; //消息类型：过期
	public static final int MsgType_GoOut = 6; //消息类型：迁出
	public static final int MsgType_AppointOK = 7; //消息类型：预约成果
	public static final int MsgType_Family = 31; //亲情消息
	public static final int MsgType_Doctor = 32;//消息类型：医生
	
	public static final int MsgType_Chat_Persional = 41; //新讨论

	
	public static final int MsgType_Service = 42;//医院公告消息
	
	public static final int MsgType_Chats_Sys = 43;//论坛系统通知
	

	public static final int MsgUnReaded = 0; //消息状态：未读
	public static final int MsgReaded = 1; //消息状态：已读  

	public static final int MsgUnDelted = 0; //消息状态：未删除
	public static final int MsgDelted = 1;   //消息状态：已删除
	/**
	 * Indexed by type code: 1 to 7 name the notice, vaccination, appointment, observation,
	 * overdue, move-out and appointment-result types; index 0 and every entry from 8 on are empty
	 * strings.
	 */
	public static final String[] TypeName = { "", "公告", "接种提醒", "预约提醒", "留观提醒", "逾期提醒", "迁出通知", "预约成果通知",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "" };

}
