/*
 * Collects endpoint paths, base addresses, response key names and page links, plus a parser for
 * the JSON envelope that responses share. Paths are kept apart from the bases, and mapRequest
 * gives many of those paths a Boolean flag keyed by the path text, so two constants with the same
 * path share one flag. getCommonApiResult logs a response and hands it to ResultParser, which
 * reads success, errorCode, msg and data in that order and lets Gson turn data into a generic
 * Object. When that result reports failure with an error code other than -99, 0 or -1 and the
 * context is an Activity, it asks MyAsyncHttpResponseHandler to show a dialog before returning the
 * result. All state is static and set when the class loads.
 */
package com.welvezo.cvp.manager;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * All members are static: the strings are compile-time constants and mapRequest is filled once at
 * class load, so the class carries no per-instance state and nothing here creates an instance.
 */
public class ApiManagerUtil {
	/* 网络请求地址 */
	public static final String TAG = "ApiManagerUtil";


	/**
	 * As a compile-time boolean constant its value is copied into every class that reads it when
	 * that class is compiled, so flipping it only takes effect once those readers are rebuilt too.
	 */
	public static final boolean DEBUG_NET = false;

    /*这里是8081端口，不是https*/
	public static final String  API_IMG_IP = "http://service.example:8081";
	/**
	 * Every path constant below begins with a slash, which is why this base, like API_IMG_IP,
	 * stops before one; the URL_ page links further down build on API_IMG_IP, not on this base.
	 */
	public  static final String  API_IP = "https://service.example:8443";   /*这里后面不加/*/


	/***********接口参数名称*********/
	public static final String SUCCESS = "success";/* boolean 返回状态 */
	/**
	 * parse reads this with optInt, so a response without it gets 0 and msg and data are still
	 * read.
	 */
	public static final String ERRORCODE = "errorCode"; /* Int 在success=false返回，参见AsyncHttpErrorCode */
	public static final String MSG = "msg"; /* String 返回信息 */
	/**
	 * TOKEN and PAGEINFO are not read by parse, which only looks at success, errorCode, msg and
	 * data.
	 */
	public static final String TOKEN = "token";/* TOKEN */
	/**
	 * Read with getString; its raw text is stored as dataString and then handed to Gson, so a
	 * missing data key leaves both dataString and data unset while success, errorCode and msg are
	 * already filled.
	 */
	public static final String DATA = "data"; /* 返回结果 */
  public static final String PAGEINFO = "pageInfo"; /* 分页信息,有分页是返回 */

	public static final String MOBILE_TYPE_ANDROID = "android"; /* 系统类型（ios/android） */

	/* 登录 */
	public static final String API_LOGIN = "/login/mobile/login"; /* 登录 */



	/* 注册 */
	public static final String API_REGISTER = "/register/mobile/register/user"; /*
																				 * 注册
																				 */
	/* 获取验证码 */
	public static final String API_REGISTER_GET_VERIFY = "/register/mobile/register/identifyingCode";
	public static final String API_Reset_GET_VERIFY = "/register/mobile/register/reset";//重置密码
	public static final String API_Reset_Check = "/register/mobile/register/resetCheck";//重置密码

	 /* 注销 */
	public static final String API_LOGOUT = "/login/mobile/loginOut"; /* 注销 */

	/* 取得假期信息 */
	public static final String API_QUERY_HOLIDAY ="/holiday/queryHolidayByCompany" ; /* 取得假期信息 */

	/* 更新用户 */
	public static final String API_USER_MODIFY = "/staff/updateEx"; /* 更新用户 */

	/* 查询用户信息 */
	public static final String API_USER_QUERY = "/user/query"; /* 查询用户信息 */

	/* 家庭成员关联宝宝*/
	public static final String API_ASSOCIATE_BABY = "/staffrelation/associatedBaby"; /*家庭成员关联宝宝 */
	public static final String API_MODIFY_BABY = "/staffrelation/modifyRelation"; /* 和友关系修改*/
	/*  家庭成员对宝宝取消关联*/
	public static final String API_UNASSOCIATE_BABY = "/staffrelation/releaseRelation"; /*家庭成员对宝宝取消关联 */

	/* 上传文件 */
	public static final String API_FILE_UPLOAD = "/file/upload";
	public static final String API_USER_UPDATEIMG = "/user/updateImg"; /* 更新用户头像 */
	/**
	 * Unlike the other paths this one ends with a slash, so anything appended to it lands in a
	 * further path segment.
	 */
	public static final String API_FILE_DOWNLOAD = "/file/down/"; /* 下载文件 */


	 /* 关联宝宝*/
	public static final String API_UPDATE_BABY = "/user/update";


	/* 保存留言 */
	public static final String API_BBSTOPIC_PUBLISH = "/bbstopic/publish";
	/* 查询留言 */
	public static final String API_BBSTOPIC_QUERY = "/bbstopic/query";
	public static final String API_BBSTOPIC_QUERYREPLIES = "/bbstopic/queryReplies_new";
	public static final String API_BBSTOPIC_REPLY = "/bbstopic/reply";

	/* 新增人员信息 */

	public static final String API_STAFFINFO_INSERT = "/staffinfo/insert"; /*
																			 * 新增人员信息
																			 */
	/* 删除人员信息 */
	public static final String API_STAFFINFO_DELETE = "/staffinfo/delete"; /*
																			 * 删除人员信息
																			 */
	/* 查询人员信息 */
	public static final String API_STAFFINFO_QUERY_CORRECLATION = "/staffinfo/queryCorrelation"; /*
																								 * 查询人员信息
																								 */
	/* 查询人员信息 */
	public static final String API_STAFFINFO_QUERY = "/staffinfo/query"; /*
																			 * 查询人员信息
																			 */

	/* 查询版本 */
	public static final String API_QUERY_APPVERSION = "/sysParam/queryAPPVersion"; /*
																					 * 查询版本
																					 */

	/* 查询区域信息 */
	public static final String API_QUERY_REGION = "/region/query"; /*
																	 * 查询区域信息
																	 */

	/* 查询社区(新) */
	public static final String API_queryTopics = "/bbstopic/queryTopics";
	/* 查询社区(新)2.0 */
	public static final String API_queryTopics_new = "/bbstopic/queryTopics_new";
	/* 查询关注人员的问题 */
	public static final String API_queryBbstopicToDoctor = "/bbstopic/queryBbstopicToDoctor";
	public static final String API_queryBbstopicToDoctor_new = "/bbstopic/queryBbstopicToDoctor_new";
	public static final String API_queryStaffForDoctor = "/staff/queryStaffForDoctor";//查询所有可以关注人

	public static final String API_bbstopicQueryVoteByUserInfo = "/bbstopic/queryVoteByUserInfo";
	public static final String API_bbstopicQueryTopicsById = "/bbstopic/queryTopicsById";


	public static final String API_staffinfoQueryUserIntegral = "/staffinfo/queryUserIntegral";


	/* 意见反馈信息发送 */
	public static final String API_outFeedback = "/message/outFeedback"; /*
																		 * 意见反馈信息发送
																		 */

	/* 查询可更改时间列表 */
	public static final String API_WORKER_QUERY_CAN_BOOKING = "/worker/queryCanBooking";
	/* 查询一段时间内排班信息 */
	public static final String API_QUERYWORKER = "/worker/query";

	/* 查询疫苗程序 */
	public static final String API_VACCINE_PROGRAM_BY_CHILD = "/vaccineProgram/vaccineProgramByChild";

	/* 查询疫苗信息 */
	public static final String API_VACCINEINFO_QUERY = "/vaccineInfo/query";

	/* 提交安排预约疫苗 */
	public static final String API_VACCRESERVE_BOOKING = "/vaccreServe/booking";
	//检测是否在接种黑名单中
	public static final String API_checkInoculation = "/inoculation/checkInoculation";
	public static final String API_checkInoculationBefore = "/inoculation/checkInoculationBefore";

	/* 查询已预约疫苗 */
	public static final String API_VACCRESERVE_QUERYBOOKING = "/vaccreServe/queryBooking";
	public static final String API_bbrecord_queryRecordDate = "/bbrecord/queryRecordDate"; //按天查记录
	/* 取消预约疫苗 */
	public static final String API_VACCRESERVE_CANCELBOOKING = "/vaccreServe/cancelBooking";
	/* 查询预约提醒 */
	public static final String API_queryVaccreServeWarn = "/vaccreServe/queryVaccreServeWarn";

	/* 查询签到信息 */
	public static final String API_STAFFINFO_QUERYSIGNED = "/staffinfo/querySigned";

	/* 查询宝宝信息 */
	public static final String API_getBaby = "/user/getBaby"; /* 查询宝宝信息 */
	/**
	 * Holds the same text as API_STAFFINFO_QUERY_CORRECLATION, so in mapRequest both names address
	 * one entry.
	 */
	public static final String API_queryCorrelation = "/staffinfo/queryCorrelation"; //查询留言

	/* 查询签到积分 */
	public static final String API_STAFFINFO_QUERYINTEGRAL = "/staffinfo/queryIntegral";

	/* 查询公司 */
	public static final String API_COMPANY_QUERY_COMPANY_FOR_PARENT = "/company/queryCompanyForParent";/* 查询公司 */

	/* 查询公司 */
	public static final String API_COMPANY_QUERY_COMPANY_FOR_REGION = "/company/queryCompanyForRegion";/* 查询公司 */

    /* 查询公司 */
    public static final String API_COMPANY_QUERY = "/company/query";/* 查询公司 */

	/* 查询时间 */
	public static final String API_SYSTEMUTIL_DATE = "/systemUtil/date"; /* 查询时间 */

	/* 推送上传Id */
	public static final String API_BIND_CHANNELID = "/systemUtil/bindChannelId"; // 推送上传Id

	public static final String API_BBSTOPIC_BUSSBACK = "/bbstopic/bussback";
	public static final String API_STAFFINFO_SIGN = "/staffinfo/sign";//  签到

	/* 查询列表 */
	public static final String API_PRODUCT_QUERYALL = "/product/queryAll";

	/* 保存结果 */
	public static final String API_BOOK_INSERT = "/book/insert";

	public static final String API_saveResultExamine = "/staffinfo/staffinfoFraction";//  保存结果

	/**
	 * Same path as API_STAFFINFO_QUERY; it is never put into mapRequest under its own name but
	 * still finds that entry, whose value is true.
	 */
	public static final String API_getResultExamine = "/staffinfo/query";

	public static final String API_getMessage2_0 = "/systemUtil/getMessage2_0"; //获取消息(不记录消息ID)
	public static final String API_updateMessage2_0 = "/systemUtil/updateMessage2_0"; //更新消息(不记录消息ID)
	public static final String API_uploadMessage2_0 = "/systemUtil/uploadMessage2_0"; //上传消息(不记录消息ID)
	public static final String API_getMessage2_1 = "/systemUtil/getMessage2_1"; //获取消息

	public static final String API_attentionDoctor = "/staffrelation/attentionDoctor";//关注医生

	public static final String API_deleteAttentionDoctor = "/staffrelation/deleteAttentionDoctor";//取消关注医生
	/*宝宝成长*/
	public static final String API_userQueryCorrelation = "/user/queryCorrelation"; //babyfamily
	/**
	 * Same path as API_USER_MODIFY; both put false into mapRequest, so the shared entry is false
	 * whichever name is used.
	 */
	public static final String API_staffUpdateEx = "/staff/updateEx";//更新员工信息
	public static final String API_vaccreServe_setVaccCompany = "/vaccreServe/setVaccCompany";/*关联公司*/

   /* 查询更新 公司学校 */
	public static final String API_querySchool = "/company/querySchool";
	public static final String API_queryIsNotReadCount = "/bbstopic/queryIsNotReadCount"; // 查询是否有留言和回复
	public static final String API_queryNotReadToMe = "/bbstopic/queryNotReadToMe"; // 是否有没读的回复
	public static final String API_updateRepliesIsRead = "/bbstopic/updateRepliesIsRead"; // 查询更新已阅读

	/*查询留言未读消息*/
	public static final String API_queryTopicNotReadToMe = "/bbstopic/queryTopicNotReadToMe";
	public static final String API_updateRepliesIsReadForTopicid = "/bbstopic/updateRepliesIsReadForTopicid";
    /* 查询关联用户 */
    public static final String API_userQueryUserEx = "/user/queryUserEx";

	public static final String API_userInsert = "/user/insert";
	public static final String API_queryCompanyForInoculation = "/company/queryCompanyForInoculation";
	public static final String API_companyQueryCompanyByVacc = "/company/queryCompanyByVacc";
	/**
	 * Same path as API_UPDATE_BABY; both map to false in mapRequest.
	 */
	public static final String API_userUpdate = "/user/update";
	public static final String API_vaccineQueryVaccineEx = "/vaccine/queryVaccineEx";
	public static final String API_vaccBatchQuery = "/vaccBatch/query";
	public static final String API_inoculationInsertInocEx = "/inoculation/insertInocEx";
	public static final String API_platformQueryColeEquipent = "/platform/queryColeEquipent";
	public static final String API_platformQueryColdMonitor = "/platform/queryColdMonitor";
	public static final String API_coldMonitorQueryColdMonitorMaxMin = "/platform/queryColdMonitorMaxMin";
	public static final String API_vaccineProgramQueryVaccreProgram = "/vaccineProgram/queryVaccreProgram";
	public static final String API_vaccInQueryInventory = "/vaccIn/queryInventory";
	public static final String API_vaccBatchQueryBatchPrice = "/vaccBatch/queryBatchPrice";

    public static final String API_momSchoolQueryArticleListOfHot = "/momSchool/queryArticleListOfHot"; /*点击人数排序*/
	public static final String API_momSchoolQueryArticleList = "/momSchool/queryArticleList";
	/*主打栏目按钮*/
	public static final String API_momSchoolQueryMainCategory = "/momSchool/queryMainCategory";
	/*第一级分类*/
    public static final String API_momSchoolQueryCategoryOfOneLevel = "/momSchool/queryCategoryOfOneLevel"; /*内部查询*/
	/*第二级分类*/
    public static final String API_momSchoolQueryCategoryOfTwoLevel = "/momSchool/queryCategoryOfTwoLevel"; /*内部查询*/
	/*推荐词*/
    public static final String API_momSchoolQueryWordsByRecommend = "/momSchool/queryWordsByRecommend"; /* 查询推荐词*/
	/*资讯搜索*/
    public static final String API_momSchoolSearchArticleList = "/momSchool/searchArticleList"; /*资讯搜索*/
	/*搜索类型*/
    public static final String API_momSchoolQueryByMatchSearch = "/momSchool/queryByMatchSearch"; /*搜索类型*/

	public static final String API_doctorAuditQuerySelfInf = "/doctorAudit/querySelfInf"; /*医生审核信息查询*/
	public static final String API_doctorAuditInsert = "/doctorAudit/insert"; /*医院，科室审核提交*/
	public static final String API_doctorAuditQueryHospitalDepartment = "/doctorAudit/queryHospitalDepartment"; //查询医院科室
	public static final String API_doctorAuditUpdate = "/doctorAudit/update"; /*重复提交，更新数据*/
	public static final String API_bbstopicQueryTopicOfPublishUser = "/bbstopic/queryTopicOfPublishUser"; /*发布者信息*/
	public static final String API_bbstopicAddByReplyVote = "/bbstopic/addByReplyVote"; /*二次回复提交*/
	public static final String API_bbrecordQueryOfCurrStaff = "/bbrecord/queryOfCurrStaff"; /*查询宝宝日记*/
	public static final String API_bbrecordInsert = "/bbrecord/insert"; /*新增宝宝日记*/
	public static final String API_bbrecordUpdate = "/bbrecord/update"; /*修改宝宝日记*/
	public static final String API_bbrecordDelete = "/bbrecord/delete"; /*删除宝宝日记*/
	public static final String API_staff_query = "/staff/query";
	public static final String API_staff_queryCustomServiceList = "/staff/queryCustomServiceList"; /*查询客服列表*/
	public static final String API_bbstopic_queryHotQuestion = "/bbstopic/queryHotQuestion"; /*查询社区置顶问题*/
	public static final String API_bbstopic_sendHotAnswer = "/bbstopic/sendHotAnswer"; /*回复社区置顶问题*/

	public static final String API_region_queryList = "/region/queryList"; /*查询区域*/
	public static final String API_region_queryLastValldrecrod = "/region/queryLastValldrecrod"; /*查询区域修改更新时间*/
	public static final String API_staffinfo_deleteFile = "/staffinfo/deleteFile"; /*删除大表上传图片*/
	public static final String API_region_searchRegion = "/region/searchRegion"; /*区域模糊查询*/
    public static final String API_inquireInfoInsert = "/inquireInfo/insert"; /* 问诊单提交*/
    public static final String API_inquireInfoUpdate = "/inquireInfo/update"; /* 问诊单修改、审核*/
    public static final String API_inquireInfoQuery = "/inquireInfo/query"; /* 问诊单查询*/
    public static final String API_inquireInfoQueryInquiryInocSample = "/inquireInfo/queryInquiryInocSample"; /* 查询接种记录*/
    public static final String API_inquireInfoDownInquiryForm = "/inquireInfo/downInquiryForm"; /*下载打印*/
    //编辑宝宝信息
    public static final String API_babyRecordUpdate = "/babyRecord/update";/* 编辑宝宝信息 */
    //关注家庭信息
    public static final String API_staffrelation_attentionUserList = "/staffrelation/attentionUserList";/* 关注的人列表 */

    public static final String API_staffrelation_attentionUser = "/staffrelation/attentionUser"; /*关注家庭信息*/

    public static final String API_staffrelation_deleteAttentionUser = "/staffrelation/deleteAttentionUser"; /*取消关注家庭信息*/

    /**
     * Same path as API_bbstopicQueryVoteByUserInfo, so the two names share one mapRequest entry
     * and whichever put runs last decides its value.
     */
    public static final String API_bbstopic_queryVoteByUserInfo = "/bbstopic/queryVoteByUserInfo";//通过用户查发帖

    public static final String API_bbstopic_queryTopicsByUserId = "/bbstopic/queryTopicsByUserId";//通过用户查发帖
    public static final String API_bbstopic_queryTopicsAttention = "/bbstopic/queryTopicsAttention";//查询关注的帖子
    public static final String API_bbstopic_topicDelete = "/bbstopic/topicDelete";//删除主题
    public static final String API_bbstopic_addByThemeVote = "/bbstopic/addByThemeVote";//主题投票
    /**
     * Same path as API_bbstopic_addByThemeVote, so both names share one mapRequest entry.
     */
    public static final String API_staffinfoAddByThemeVote = "/bbstopic/addByThemeVote";//主题投票

	public static final String API_appDocStroeInsert = "/appDocStroe/insert"; /*创建家长冰箱*/
	public static final String API_appDocStroeUpdate = "/appDocStroe/update";/*修改家长冰箱*/
	public static final String API_appDocStroeDeleteByUser = "/appDocStroe/deleteByUser";/*删除家长冰箱*/
	public static final String API_appDocStroeQuery = "/appDocStroe/query";/*查询家长冰箱*/
    public static final String API_appDocStroeQueryCorrelation = "/appDocStroe/queryCorrelation";/*查询推荐冰箱*/
	/*一二级分类查询品牌*/
	public static final String API_searchCenterQueryByRecommend = "/searchCenter/queryByRecommend";
	/*搜索信息点查询品牌*/
	public static final String API_searchCenterQueryByMatchSearch = "/searchCenter/queryByMatchSearch";
	public static final String API_searchCenterQueryBySearchBabyRecord = "/searchCenter/queryBySearchBabyRecord";/*查询已记录宝宝信息点查询品牌*/
	public static final String API_searchCenterQueryBySearchDoctorWords = "/searchCenter/queryBySearchDoctorWords";/*查询医生知识点信息点查询品牌*/
	public static final String API_searchCenterQueryBySearchDoctorContent = "/searchCenter/queryBySearchDoctorContent";/*查询医生相关信息点查询品牌*/
	public static final String searchCenterQueryBySearchAskDoctor = "/searchCenter/queryBySearchAskDoctor";/*查询家长问了医生信息点查询品牌*/


	//融云 接口
	public static final String API_queryAppValue = "/sysParam/queryAppValue"; /*查询融云key与Id*/
	public static final String API_signServlet = "/fit-page/signServlet";
	public static final String API_chatQueryDoctorList = "/chat/queryDoctorList"; /*查询签约医生*/
	public static final String API_chatMessageQueryDialogueInf = "/chatMessage/queryDialogueInf"; /*查询签约聊天记录*/
	public static final String API_chatEvaluateInsert = "/chatEvaluate/insert"; /*给医生评价*/
	public static final String API_chatEvaluateQuery = "/chatEvaluate/queryByPageId"; /*查询评价*/
	public static final String API_chatMessageInsert = "/chatMessage/insert"; /*问医生提交*/
	public static final String API_chatMessageQueryUserMessage = "/chatMessage/queryUserMessageByPageId"; /*待办检查*/
	public static final String API_chatQueryAskUserListByChatTime = "/chat/queryAskUserListByChatTime"; /*修改打开的问医生时间*/
	public static final String API_chatQueryCurrentChatDoctorInf = "/chat/queryCurrentChatDoctorInf"; /*修改打开的问医生时间*/
	public static final String API_chatMessageQueryUserUnreadCount = "/chatMessage/queryUserUnreadCount"; /*修改用户问医生消息已查看*/



	public static final String API_getVaccreServeDate = "/systemUtil/getVaccreServeDate"; /*接种获取预约的时间*/
	public static final String API_sysParamGetBackgroundImg = "/sysParam/getBackgroundImg"; /*获取预约背景图*/
	public static final String API_queryAppBarImg = "/sysParam/queryAppBarImg"; /*获取每个页面的标题栏*/
	public static final String API_staffrelation_putBlacklist = "/staffrelation/putBlacklist"; /*添加黑名单*/
	public static final String API_staffrelation_checkBlacklist = "/staffrelation/checkBlacklist"; /*检测是否在黑名单中*/
	public static final String API_chatMessage_deleteChatHistory = "/chatMessage/deleteChatHistory"; /*删除聊天*/
	public static final String API_chat_queryGroupChatList = "/chat/queryGroupChatList"; /*通过用户的id和postType公有账号或者私有账号发送消息*/
	/**
	 * Same path as API_chatMessageInsert, sharing its mapRequest entry.
	 */
	public static final String API_chatMessage_insert = "/chatMessage/insert"; /*聊天的接口*/
	public static final String API_chat_queryChatMessage = "/chat/queryChatMessage"; /*通过用户的id查询历史的聊天记录*/
	public static final String API_chat_queryChatList = "/chat/queryChatList"; /*查询用户最后一次发送时间*/
	public static final String API_chat_setSpeakStatus = "/chat/setSpeakStatus"; /*禁言和结束禁言*/
	public static final String API_chat_deleteGroupChat = "/chat/deleteGroupChat"; /*群聊删除人员*/
	public static final String API_chat_addGroupChat = "/chat/addGroupChat"; /*群聊添加人员*/

	public static final String API_chat_queryLabel = "/chat/queryLabel"; /*查询对象标签*/
	public static final String API_chat_queryQuestion = "/chat/queryQuestion"; /*查询疫苗常见问题*/

	/*集团版插入群消息*/
	public static final String API_chatMessage_insertGroup= "/chatMessage/insertGroup";

	/**
	 * Joined from API_IMG_IP at compile time, so these links follow a change to that base only
	 * after the code that reads them is rebuilt.
	 */
	public static final String URL_FROM_FUNCTION = API_IMG_IP+"/fit-integration/app-web/v3/function-introduction.html";
	public static final String URL_YUYUE_ZHIYING = API_IMG_IP+"/fit-integration/app-web/v3/guide.html";
	public static final String URL_SHUOMING_VACCINATION_PROOF = API_IMG_IP+"/fit-integration/app-web/vaccination-proof-instructions_v2.html";
	public static final String URL_CHENFZHANG =API_IMG_IP+"/fit-integration/app-web/indicators_v2.html";
	public static final String URL_HELP_AND_FEEKBACK = API_IMG_IP+"/fit-integration/app-web/help_v2.html";
	/**
	 * Written out in full rather than built from API_IMG_IP, so changing that base leaves this
	 * link alone; it ends with "?" so query parameters can be appended directly.
	 */
	public static final String URL_FAMILY_CHARE = "http://service.example:8081/fit-integration/app-web/index.html?";
	public static final String URL_JIEZHONG_SHUOMING = API_IMG_IP+"/fit-integration/app-web/vaccination-instructions_v2.html";
	/**
	 * These two links use a base of their own and are not derived from API_IMG_IP either.
	 */
	public static final String URL_IFCANEAT = "http://service.example:81/info/?cat=91";
	public static final String URL_MATHER_SCHOOL = "http://service.example:81/info/?cat=10";

	public static final String parenting = "326";/* 育儿百科 */
	public static final String vaccine = "325";/* 疫苗 */
	public static final String eatDiet = "370";  /*能吃么*/
	public static final String recommend = "350";  /*品牌推荐*/


	public static final String VERSION = "v4.0.5";

	/**
	 * A plain mutable HashMap made through an anonymous subclass whose instance initializer runs
	 * the puts below once, in order, at class load. Keys are compared by string content, so
	 * constants naming the same path share one entry and a later put replaces an earlier value. A
	 * path that is never put, such as API_checkInoculationBefore, makes get return null, so a
	 * caller that unboxes the result must handle that case first.
	 */
	public static final HashMap<String, Boolean> mapRequest = new HashMap<String, Boolean>() {
		{
			put(API_getMessage2_0, false);
			put(API_updateMessage2_0, false);
			put(API_uploadMessage2_0, false);
			put(API_getBaby, false);
			put(API_attentionDoctor, false);
			put(API_deleteAttentionDoctor, false);
			put(API_queryBbstopicToDoctor, true);
			put(API_queryStaffForDoctor, true);
			// Same key as API_STAFFINFO_QUERY_CORRECLATION; its later put under that name stores
			// true again and changes nothing.
			put(API_queryCorrelation, true);
			put(API_queryCompanyForInoculation, true);
			put(API_outFeedback, false);
			put(API_REGISTER, false);
			put(API_REGISTER_GET_VERIFY, false);
			put(API_Reset_GET_VERIFY, false);
			put(API_Reset_Check, false);
			put(API_queryVaccreServeWarn, true);
			put(API_LOGIN, false);
			put(API_LOGOUT, false);
			put(API_QUERY_HOLIDAY, true);
			put(API_USER_MODIFY, false);
			put(API_USER_QUERY, true);
			put(API_ASSOCIATE_BABY, false);
			put(API_MODIFY_BABY, false);
			put(API_UNASSOCIATE_BABY, false);
			put(API_FILE_UPLOAD, false);
			put(API_USER_UPDATEIMG, false);
			put(API_FILE_DOWNLOAD, false);
			put(API_UPDATE_BABY, false);
			put(API_BBSTOPIC_PUBLISH, false);
			put(API_BBSTOPIC_QUERY, true);
			put(API_BBSTOPIC_REPLY, false);
			put(API_BBSTOPIC_QUERYREPLIES, true);
			put(API_STAFFINFO_INSERT, false);
			put(API_STAFFINFO_DELETE, false);
			put(API_STAFFINFO_QUERY_CORRECLATION, true);
			put(API_STAFFINFO_QUERY, true);
			put(API_QUERY_APPVERSION, false);
			put(API_BIND_CHANNELID, false);
			put(API_QUERY_REGION, true);
			put(API_COMPANY_QUERY, true);
			put(API_QUERYWORKER, true);
			put(API_WORKER_QUERY_CAN_BOOKING, true);
			put(API_VACCINE_PROGRAM_BY_CHILD, true);
			put(API_VACCINEINFO_QUERY, true);
			put(API_VACCRESERVE_BOOKING, false);
			put(API_VACCRESERVE_QUERYBOOKING, true);
			put(API_VACCRESERVE_CANCELBOOKING, false);
			put(API_STAFFINFO_QUERYSIGNED, true);
			put(API_COMPANY_QUERY_COMPANY_FOR_PARENT, true);
			put(API_COMPANY_QUERY_COMPANY_FOR_REGION, true);
			put(API_SYSTEMUTIL_DATE, false);
			put(API_BBSTOPIC_BUSSBACK, false);
			put(API_STAFFINFO_SIGN, false);
			put(API_STAFFINFO_QUERYINTEGRAL, false);
			put(API_PRODUCT_QUERYALL, true);
			put(API_BOOK_INSERT, false);
			put(API_saveResultExamine, false);
			// Second put of API_STAFFINFO_QUERY; it stores the same true again, so the map keeps
			// one entry for this path, which API_getResultExamine also reaches.
			put(API_STAFFINFO_QUERY, true);
			put(API_queryTopics_new, true);
			put(API_queryIsNotReadCount, false);
			put(API_updateRepliesIsRead, false);
			put(API_queryTopics, false);
			put(API_queryBbstopicToDoctor_new, false);
			put(API_queryAppBarImg, false);
			put(API_getVaccreServeDate, false);
			put(API_queryAppValue, true);
			// API_checkInoculationBefore is never put, so only this sibling path has a flag.
			put(API_checkInoculation, false);
			put(API_querySchool, false);
			put(API_queryNotReadToMe, false);
			put(API_queryTopicNotReadToMe, false);
			put(API_updateRepliesIsReadForTopicid, false);
            put(API_userQueryUserEx, false);
            put(API_userInsert, false);
            put(API_userUpdate, false);
            put(API_vaccineQueryVaccineEx, false);
            put(API_companyQueryCompanyByVacc, false);
            put(API_vaccBatchQuery, false);
            put(API_inoculationInsertInocEx, false);
            put(API_platformQueryColeEquipent, true);
            put(API_platformQueryColdMonitor, false);
            put(API_coldMonitorQueryColdMonitorMaxMin, false);
            put(API_vaccineProgramQueryVaccreProgram, false);
            put(API_vaccInQueryInventory, false);
            put(API_vaccBatchQueryBatchPrice, false);
            put(API_userQueryCorrelation, false);
            put(API_signServlet, true);
            put(API_chatQueryDoctorList, true);
            put(API_chatMessageQueryDialogueInf, true);
            put(API_chatEvaluateInsert, false);
            put(API_chatEvaluateQuery, false);
            put(API_chatMessageInsert, false);
            put(API_chatMessageQueryUserMessage, false);
            put(API_chatQueryAskUserListByChatTime, false);
            put(API_chatQueryCurrentChatDoctorInf, true);
            put(API_staffinfoQueryUserIntegral, true);
            put(API_chatMessageQueryUserUnreadCount, false);
			put(API_inquireInfoInsert, false);
			put(API_inquireInfoUpdate, false);
			put(API_inquireInfoQuery, false);
			put(API_inquireInfoDownInquiryForm, false);
			put(API_inquireInfoQueryInquiryInocSample, true);

			put(API_appDocStroeInsert, false);
			put(API_appDocStroeUpdate, false);
			put(API_appDocStroeDeleteByUser, false);
			put(API_appDocStroeQuery, true);
			put(API_appDocStroeQueryCorrelation, true);

			put(API_searchCenterQueryByRecommend, true);
			put(API_searchCenterQueryByMatchSearch, true);
			put(API_searchCenterQueryBySearchDoctorWords, false);
			put(API_searchCenterQueryBySearchDoctorContent, false);
			put(searchCenterQueryBySearchAskDoctor, true);

			put(API_doctorAuditQuerySelfInf, false);
            put(API_doctorAuditInsert, false);
            put(API_doctorAuditQueryHospitalDepartment, true);
            put(API_doctorAuditUpdate, false);

            put(API_bbrecordInsert, false);
			put(API_bbrecordUpdate, false);
			put(API_bbrecordDelete, false);
			put(API_bbrecordQueryOfCurrStaff, true);
			put(API_staffUpdateEx, false);

			put(API_staffinfoAddByThemeVote, false);
			// This sets the shared path to true, but API_bbstopic_queryVoteByUserInfo names the
			// same path and is put later with false, so get returns false for both names.
			put(API_bbstopicQueryVoteByUserInfo, true);
			put(API_bbstopicQueryTopicOfPublishUser, false);
			put(API_bbstopicAddByReplyVote, false);
			put(API_getMessage2_1, false);
			put(API_bbstopicQueryTopicsById, true);

			put(API_momSchoolQueryArticleListOfHot, false); /*点击人数排序*/
			put(API_momSchoolQueryArticleList, false);
			put(API_momSchoolQueryMainCategory, true);  /*主打栏目按钮*/
			put(API_momSchoolQueryCategoryOfOneLevel, true); /*第一级分类*/
			put(API_momSchoolQueryCategoryOfTwoLevel, true);/*第二级分类*/
			put(API_momSchoolQueryWordsByRecommend, true);/*推荐词*/
			put(API_momSchoolSearchArticleList, false);  /*资讯搜索*/
			put(API_momSchoolQueryByMatchSearch, false); /*搜索类型*/

			put(API_sysParamGetBackgroundImg, false); /*获取预约背景图*/

			put(API_babyRecordUpdate, false);/* 编辑宝宝信息 */
			put(API_searchCenterQueryBySearchBabyRecord, false);//首页搜索 查询已记录宝宝信息点查询品牌
            put(API_bbrecord_queryRecordDate, false);//查询宝宝日记于 每天数量

            put(API_bbstopic_addByThemeVote, false);
			// Runs after the put for API_bbstopicQueryVoteByUserInfo and replaces its true with
			// false.
			put(API_bbstopic_queryVoteByUserInfo, false);
			put(API_bbstopic_queryTopicsByUserId, false);
			put(API_staffrelation_attentionUserList, false);/* 关注的人列表 */
            put(API_staffrelation_attentionUser, false);
            put(API_staffrelation_deleteAttentionUser, false);
            put(API_bbstopic_queryTopicsAttention, false);

            put(API_bbstopic_topicDelete, false);//删除主题
			put(API_staff_query, true);
            put(API_chat_queryChatList, false);
			put(API_chat_queryChatMessage, false);
			put(API_chatMessage_insert, false);/*聊天的接口*/
			put(API_chatMessage_insertGroup, false);
			put(API_chat_queryGroupChatList, false);/*是否存在群账号*/
			put(API_chat_addGroupChat, false);/*群聊添加人员*/
			put(API_chat_deleteGroupChat, false);/*群聊删除人员*/
			put(API_chat_setSpeakStatus, false); /*禁言和结束禁言*/
			put(API_staffrelation_putBlacklist, false); /*添加黑名单*/
			put(API_chatMessage_deleteChatHistory, false); /*删除聊天*/
			put(API_staffrelation_checkBlacklist, false); /*检测是否在黑名单中*/
			put(API_staff_queryCustomServiceList, false); /*查询客服列表*/
			put(API_bbstopic_queryHotQuestion, false); /*查询社区置顶问题*/
			put(API_bbstopic_sendHotAnswer, false);/*回复社区置顶问题*/
			put(API_region_queryList, false); /*查询区域*/
			put(API_region_queryLastValldrecrod, false);/*查询区域修改更新时间*/
			put(API_staffinfo_deleteFile, false); /*删除大表上传图片*/
			put(API_region_searchRegion, false); /*区域模糊查询*/
			put(API_vaccreServe_setVaccCompany, false); //关联公司
			put(API_chat_queryLabel, false); //查询对象标签
			put(API_chat_queryQuestion, false); //查询疫苗常见问题
		}
	};

	/**
	 * Parses a raw response into a result whose data is a generic Object and may show a dialog as
	 * a side effect; the same result object comes back in every case, so callers read success,
	 * errorCode, msg and data from it whether or not the dialog appeared. A null or blank response
	 * gives a result with nothing read into it.
	 */
	public static ApiCallResult<Object> getCommonApiResult(Context context, String response) {
		// The full response is logged before parsing, so the raw text is recorded even when parse
		// fails and logs only the exception message.
		AppLogger.infoChunked(TAG, "response------>" + response, true);
		// The anonymous TypeToken subclass captures Object as the target, so Gson builds maps for
		// JSON objects, lists for arrays, and plain strings, booleans and Double for every number
		// instead of a typed entity.
		Type type = new TypeToken<Object>() {
		}.getType();
		// parse never returns null, so the null check below always holds and the remaining tests
		// decide whether a dialog appears.
		ApiCallResult<Object> callResult = new ResultParser<Object>().parse(response, type);
		// The dialog path needs a failed result and an Activity context; instanceof is already
		// false for null, and a non-Activity context such as an application context never gets the
		// dialog.
		if (callResult != null && !callResult.isSuccess() && context != null && context instanceof Activity) {
			// Codes -99, 0 and -1 are left to the caller, and since a missing errorCode reads as
			// 0, a failure without one never shows the dialog. For {"success":false,"errorCode":3}
			// parse stops at msg, yet success is false and the code is 3, so an Activity caller
			// sees the dialog; with errorCode -1 it does not.
			if (callResult.getErrorCode() != -99 && callResult.getErrorCode() != 0 && callResult.getErrorCode() != -1) {
				// The handler receives the code and message exactly as read, so when the response
				// lacked msg it gets whatever the result held before setMsg.
				MyAsyncHttpResponseHandler.showTokenOverdueDialog(context, callResult.getErrorCode(), callResult.getMsg());
				return callResult;
			}
		}
		return callResult;
	}

	/**
	 * Turns the shared response envelope into an ApiCallResult<T>; T is not checked against the
	 * Type passed to parse, so a caller must pass a Type that matches T or a ClassCastException
	 * surfaces later where data is used as T.
	 */
	static class ResultParser<T> {
		/**
		 * Never throws and never returns null: any failure, from bad JSON to a Gson error, is
		 * caught, and the result keeps whatever was set before the failing step.
		 */
		ApiCallResult<T> parse(String responseBody, Type t) {
			ApiCallResult<T> result = new ApiCallResult<T>();
			try {
				// A null, empty or whitespace-only body such as "  " skips all parsing and logs
				// nothing, so the untouched result is returned.
				if (responseBody != null && !responseBody.trim().isEmpty()) {
					// The constructor throws for text that is not a JSON object, such as a
					// top-level array or an HTML error page, and the catch then returns an empty
					// result.
					JSONObject resultJR = new JSONObject(responseBody);
					// Keys are read in a fixed order; errorCode becomes 0 when absent, and the first
					// other missing or mistyped key throws.
					// For {"success":false,"errorCode":3}, success and errorCode are set but msg
					// and data are not.
					result.setSuccess(resultJR.getBoolean(SUCCESS));
					result.setErrorCode(resultJR.optInt(ERRORCODE));
					String msgString = resultJR.getString(MSG);
					result.setMsg(msgString);
					String dataStr = resultJR.getString(DATA);
					// Stored before conversion, so dataString survives when fromJson fails and
					// only data stays unset.
					result.setDataString(dataStr);
					// A default Gson is built on every call, so no settings or state carry over
					// between parses.
					Gson gson = new Gson();
					// The object built follows t, not T; a data text of "null" gives null, and
					// malformed text throws JsonSyntaxException, which the catch below absorbs.
					T data = gson.fromJson(dataStr, t);
					result.setData(data);
				}
			} catch (Exception e) {
				// Only the exception message goes to the log; the caller learns of the failure
				// only through the fields left unset in the returned result.
				AppLogger.error(TAG, e.getMessage());
			}
			return result;
		}
	}
}
