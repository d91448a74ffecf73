/*
 * Reads and writes server-supplied configuration rows (AppValue) in the per-user FinalDb database
 * from DatabaseFactory.createUserDb. saveAppValues replaces the whole AppValue table from a JSON
 * array. The lookups query that table with hand-built where clauses on paramKey and paramName and
 * mostly return the first match, or null when nothing matches. syncPopMessages derives per-user
 * AppValuePop rows from the advertisement and launch-image values, which getUnreadPops lists and
 * markPopRead flags as read. getThemeTitles parses theme-image rows into MainFragmentTitle
 * objects, and arrangeTitles places them in fixed slots.
 */
package com.welvezo.cvp.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.db.DatabaseFactory;
import com.welvezo.cvp.entity.AppValue;
import com.welvezo.cvp.entity.AppValuePop;
import com.welvezo.cvp.entity.MainFragmentTitle;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppValueUtil {
	
	public static void saveAppValues(String json,Context context){
		FinalDb db = DatabaseFactory.createUserDb(context);
		try {
			User user = PrefsUtil.getUser(context);
			
			String id ="-1";
			if(user != null){
				id = user.getUserInfo().getId();
				
			}
			// The table is cleared before the JSON is parsed. If parsing fails, the exception is
			// only printed, and the table stays empty or holds just the rows saved before the
			// failing element.
			db.deleteAll(AppValue.class);
			JSONArray appValueArray = new JSONArray(json);
			for (int i = 0; i < appValueArray.length(); i++) {
				// Each array element is taken as its JSON text, mapped onto AppValue by Gson and
				// saved as a new row.
				String result1 = appValueArray.optString(i);
				AppLogger.info("AppValueUtil", "result1:"+result1);
	            Gson g1 = new Gson();
	            AppValue obj1 = g1.fromJson(result1, new TypeToken<AppValue>(){}.getType());
				db.save(obj1);
	        } 
			
		} catch (Exception e) {
			e.printStackTrace();
		}
      
	}
	/**
	 * Returns the paramValue of the first VACCRESERVE_BASESUM_1 / BASESUM row as an int; when no
	 * row matches or the value is not an integer, 100 is returned.
	 */
	public static int getBaseSum1(Context context){
		FinalDb db = DatabaseFactory.createUserDb(context);
		String selection = " paramKey=\"VACCRESERVE_BASESUM_1\" and paramName=\"BASESUM\"";
		List<AppValue> appValues = db.findAllByWhere(AppValue.class, selection);
		if(appValues.size()>0){
			try {
				return Integer.parseInt(appValues.get(0).getParamValue());
			} catch (Exception e) {
			}
			
		}
		return 100;
	}
	/**
	 * Same lookup as getBaseSum1 but for VACCRESERVE_BASESUM_0, with the same fallback of 100.
	 */
	public static int getBaseSum0(Context context){
		FinalDb db = DatabaseFactory.createUserDb(context);
		String selection = " paramKey=\"VACCRESERVE_BASESUM_0\" and paramName=\"BASESUM\"";
		List<AppValue> appValues = db.findAllByWhere(AppValue.class, selection);
		if(appValues.size()>0){
			try {
				return Integer.parseInt(appValues.get(0).getParamValue());
			} catch (Exception e) {
			}
			
		}
		return 100;
	}
	
	/**
	 * Passes every APPWIDGET row whose paramName begins with CATEDU to groupAppValues, in the
	 * order the query returns them.
	 */
	public static ArrayList<ArrayList<AppValue>> getCatEduGroups(Context context){
		FinalDb db = DatabaseFactory.createUserDb(context);
		String selection = " paramKey=\"APPWIDGET\" and paramName LIKE 'CATEDU%'";
		List<AppValue> appValues = db.findAllByWhere(AppValue.class, selection);
		
		ArrayList<ArrayList<AppValue>> result = groupAppValues(appValues);
		
		return  result;
	}
	/**
	 * Builds a list of lists. Slot 0 holds every value whose paramName splits on underscores into
	 * fewer than four parts, slot 1 is always empty, and later slots hold consecutive runs of
	 * four-or-more-part names that share the same third part. For CATEDU_A, CATEDU_X_0_1,
	 * CATEDU_X_0_2 and CATEDU_X_1_1 the result is [[A], [], [X_0_1, X_0_2], [X_1_1]]. Null or
	 * empty input gives an empty outer list.
	 */
	private static ArrayList<ArrayList<AppValue>> groupAppValues(List<AppValue> appValues){
		ArrayList<ArrayList<AppValue>> result = new ArrayList<ArrayList<AppValue>>();
		if(appValues != null && !appValues.isEmpty()){
			ArrayList<AppValue> group0 = new ArrayList<AppValue>();
			for (AppValue appValue : appValues) {
				String[] paramNames = appValue.getParamName().split("_");
				if(paramNames.length < 4){
					group0.add(appValue);
				}
			}
			result.add(group0);
			
			result.add(new ArrayList<AppValue>());
			
			// index1 starts at "0", so a first run whose third part is "0" fills the initial
			// group. If the first such name has another third part, the still-empty initial group
			// is appended before the new run starts.
			String index1 = "0";
			ArrayList<AppValue> group1 = new ArrayList<AppValue>();
			for (int i=1;i<appValues.size();i++) {
				
				String[] paramNames = appValues.get(i).getParamName().split("_");
				if(paramNames.length >= 4){
					// Grouping is by adjacency only, so equal third parts separated by a different
					// one end up in separate groups.
					if(index1.equals(paramNames[2])){
						group1.add(appValues.get(i));
					}else {
						result.add(group1);
						index1 = paramNames[2]; 
						group1 = new ArrayList<AppValue>();
						group1.add(appValues.get(i));
					}
				}
						
				
			}
			// The loop appends a group only when the third part changes, so the last run is added
			// here.
			if(!group1.isEmpty()){
				result.add(group1);
			}
		}
		return result;
	}
	/**
	 * 根据参数名查找APPWIDGET下的Widget
	 * @param paramName
	 * @param context
	 * @return
	 */
	public static AppValue findAppWidget(String paramName,Context context){
		// Returns the first matching row, or null when none matches.
		FinalDb db = DatabaseFactory.createUserDb(context);
		String selection = " paramKey=\"APPWIDGET\" and paramName=\""+paramName+"\"";
		List<AppValue> appValues = db.findAllByWhere(AppValue.class, selection);
		if(appValues != null && !appValues.isEmpty() ){
			return appValues.get(0);
		}else {
			return null;
		}
	}
	
	/**
	 * Both banner getters are fixed-name lookups through findAppWidget and return null when the
	 * row is absent.
	 */
	public static AppValue getHomeBanner(Context context){
		
		return findAppWidget("SHOUYEBANNER", context);
	}
	public static AppValue getMamaXuetangBanner(Context context){
		
		return findAppWidget("MAMAXUETANGBANNER", context);
	}
	
	/**
	 * category must not be null, since equals is called on it. The two literal category names map
	 * to CATMMXT and CATNBNC, and any other string falls back to CATVAC_0.
	 */
	public static AppValue getCategoryWidget(String category,Context context){
		
		FinalDb db = DatabaseFactory.createUserDb(context);
		String paramName = "CATVAC_0";
		if(category.equals("妈妈学堂")){
			paramName = "CATMMXT";
		}else if (category.equals("能不能吃")) {
			paramName = "CATNBNC";
		}
		String selection = " paramKey=\"APPWIDGET\" and paramName=\""+paramName+"\"";
		List<AppValue> appValues = db.findAllByWhere(AppValue.class, selection);
		if(appValues != null && !appValues.isEmpty() ){
			return appValues.get(0);
		}else {
			return null;
		}
	}
	
	/**
	 * Returns null rather than an empty list when no CATINFO row exists, so callers must check for
	 * null. The bar-image and APPCONFIG list getters below follow the same rule.
	 */
	public static List<AppValue> getCatInfoList(Context context){

		FinalDb db = DatabaseFactory.createUserDb(context);
		String selection = " paramKey=\"APPWIDGET\" and paramName LIKE 'CATINFO%'";
		List<AppValue> appValues = db.findAllByWhere(AppValue.class, selection);
		
		if(appValues != null && !appValues.isEmpty() ){
		
			return appValues;
		}else {
			return null;
		}
		
	}
	
	public static List<AppValue> getMainHomeBarImages(Context context){

		FinalDb db = DatabaseFactory.createUserDb(context);
		String selection = " paramKey=\"APPBARIMG\" and paramName LIKE 'MAINHOME_V3.8%'";
		List<AppValue> appValues = db.findAllByWhere(AppValue.class, selection);
		
		if(appValues != null && !appValues.isEmpty() ){
		
			return appValues;
		}else {
			return null;
		}
		
	}
	public static List<AppValue> getParentingBarImages(Context context){

		FinalDb db = DatabaseFactory.createUserDb(context);
		String selection = " paramKey=\"PARENTINGBARIMG_V3.8.1\" and paramName LIKE 'MAIN%'";
		List<AppValue> appValues = db.findAllByWhere(AppValue.class, selection);
		
		if(appValues != null && !appValues.isEmpty() ){
		
			return appValues;
		}else {
			return null;
		}
		
	}
	public static List<AppValue> getAppConfigs(Context context){

		FinalDb db = DatabaseFactory.createUserDb(context);
		String selection = " paramKey=\"APPCONFIG\"";
		List<AppValue> appValues = db.findAllByWhere(AppValue.class, selection);
		if(appValues != null && !appValues.isEmpty() ){
		
			return appValues;
		}else {
			return null;
		}
	}

	/**
	 * 获取QLAPP版本配置
	 * @param context
	 * @return
	 */
	public static AppValue getQlAppVersion(Context context){

		// Like the widget getters below, returns the first matching row or null when it is
		// missing.
		FinalDb db = DatabaseFactory.createUserDb(context);
		String selection = " paramKey=\"QLAPP\" and paramName=\"VER\"";
		List<AppValue> appValues = db.findAllByWhere(AppValue.class, selection);
		if(appValues != null && !appValues.isEmpty() ){
			return appValues.get(0);
		}else {
			return null;
		}
	}
	
	/**
	 * 获取活动Wiwget
	 * @param context
	 * @return
	 */
	public static AppValue getHuodongWidget(Context context){

		FinalDb db = DatabaseFactory.createUserDb(context);
		String selection = " paramKey=\"APPWIDGET\" and paramName=\"CATHUODONG\"";
		List<AppValue> appValues = db.findAllByWhere(AppValue.class, selection);
		if(appValues != null && !appValues.isEmpty() ){
			return appValues.get(0);
		}else {
			return null;
		}
	}	

	/**
	 * 获取精彩要闻Wiwget
	 * @param context
	 * @return
	 */
	public static AppValue getJingcaiWidget(Context context){

		FinalDb db = DatabaseFactory.createUserDb(context);
		String selection = " paramKey=\"APPWIDGET\" and paramName=\"JINGCAI\"";
		List<AppValue> appValues = db.findAllByWhere(AppValue.class, selection);
		if(appValues != null && !appValues.isEmpty() ){
			return appValues.get(0);
		}else {
			return null;
		}
	}	
	
	/**
	 * 我的订单Widget
	 * @param context
	 * @return
	 */
	public static AppValue getWodeDingdanWidget(Context context){

		FinalDb db = DatabaseFactory.createUserDb(context);
		String selection = " paramKey=\"APPWIDGET\" and paramName=\"WODEDINGDAN\"";
		List<AppValue> appValues = db.findAllByWhere(AppValue.class, selection);
		if(appValues != null && !appValues.isEmpty() ){
			return appValues.get(0);
		}else {
			return null;
		}
	}
	
	public static List<AppValuePop> getAdvertisementPops(Context context){
		return getUnreadPops(context, "APPADVERTISEMENT");
	}
	/**
	 * Lists the stored user's AppValuePop rows under paramKey that still have isReaded "0", as
	 * written by syncPopMessages. Returns null when no user is stored or nothing is unread.
	 */
	public static List<AppValuePop> getUnreadPops(Context context,String paramKey){
		User user = PrefsUtil.getUser(context);
		if(user != null ){
			FinalDb db = DatabaseFactory.createUserDb(context);
			
			String id = user.getUserInfo().getId();
			String selection = " paramKey=\""+paramKey+"\" and userId=\""+id+"\" and isReaded=\"0\"";
			List<AppValuePop> msgsPop = db.findAllByWhere(AppValuePop.class, selection);
			AppLogger.info("getPopGoodNews", "getPopGoodNews msgsPop.size():"+msgsPop.toString());
			if(msgsPop != null && !msgsPop.isEmpty() ){
				return msgsPop;
			}
		}
		return null;
	}
	public static List<AppValue> getLaunchImages(Context context){
		
		User user = PrefsUtil.getUser(context);
		if(user != null ){
			FinalDb db = DatabaseFactory.createUserDb(context);
			
			String id = user.getUserInfo().getId();
			// A stored user is required for the lookup, but the ADLAUNCHIMAGE rows themselves are
			// not filtered by user.
			String selection = " paramKey=\"ADLAUNCHIMAGE\"";
			List<AppValue> msgsPop = db.findAllByWhere(AppValue.class, selection);
			AppLogger.info("getPopGoodNews", "getPopGoodNews msgsPop.size():"+msgsPop.toString());
			if(msgsPop != null && !msgsPop.isEmpty() ){
				return msgsPop;
			}
		}
		return null;
	}
	
	/**
	 * Rebuilds the stored user's pop rows from the APPADVERTISEMENT and ADLAUNCHIMAGE values last
	 * written by saveAppValues. Read flags survive only for values that did not change.
	 */
	public static void syncPopMessages(Context context) {
		User user = PrefsUtil.getUser(context);
		if(user != null ){
			FinalDb db = DatabaseFactory.createUserDb(context);
			AppLogger.info("getPopGoodNews", "savePopGoodNews");
			String selection = "( paramKey=\"APPADVERTISEMENT\" or paramKey=\"ADLAUNCHIMAGE\")";
			List<AppValue> msgs = db.findAllByWhere(AppValue.class,
					selection);
			// With no source values nothing is touched, so existing pop rows stay as they are.
			if(msgs != null && !msgs.isEmpty()){
				AppLogger.info("getPopGoodNews", "msgs.size()"+msgs.size());
				String id = user.getUserInfo().getId();
				
				String userSelection = "( paramKey=\"APPADVERTISEMENT\" or paramKey=\"ADLAUNCHIMAGE\") and userId=\""+id+"\"";
				List<AppValuePop> msgsPop = db.findAllByWhere(AppValuePop.class,
						userSelection);
				ArrayList<AppValuePop> newPops = new ArrayList<AppValuePop>();
				for (AppValue msg : msgs) {
					if(msgsPop != null){
						AppLogger.info("getPopGoodNews", "msgsPop.size()"+msgsPop.size());
						boolean isNewMsg = true;
						// A matching pop is carried over as is, keeping its isReaded flag; a value
						// with no match becomes a new unread pop for this user. Example: with pops
						// for A (read) and B, and current values A and C, newPops holds the read A
						// pop and a new unread C pop, and B is dropped.
						for (AppValuePop pop : msgsPop) {
							if(isSameAsPop(msg,pop)){
								isNewMsg = false;
								newPops.add(pop);
								break;
							}
						}
						if(isNewMsg){
							AppValuePop pop = new AppValuePop(msg);
							pop.setIsReaded("0");
							pop.setUserId(id);
							newPops.add(pop);
							
						}
					}else {
						
						AppValuePop pop = new AppValuePop(msg);
						pop.setIsReaded("0");
						pop.setUserId(id);
						newPops.add(pop);
						
					}
				}
				// All old pops are deleted before newPops is saved, including the carried-over
				// ones. This removes pops whose value disappeared and writes the kept ones back.
				if(msgsPop != null){
					for (AppValuePop pop : msgsPop) {
						
						db.delete(pop);
					}
				}
				for (AppValuePop appValuePop : newPops) {
					
					db.save(appValuePop);
				}
			}
			
		}
		
	}
	/**
	 * Compares id, key, description, name, value and creation date with equals, and isstatus with
	 * ==. A change in any of them makes the value count as new and unread again. The AppValue
	 * fields compared with equals must be non-null.
	 */
	private static Boolean isSameAsPop(AppValue appValue , AppValuePop appValuePop){
		return (appValue.getId().equals(appValuePop.getIdAppValue())
				&& appValue.getParamKey().equals(appValuePop.getParamKey())
				&& appValue.getParamMdesc().equals(appValuePop.getParamMdesc())
				&& appValue.getParamName().equals(appValuePop.getParamName())
				&& appValue.getParamValue().equals(appValuePop.getParamValue())
				&& appValue.getCreateDate().equals(appValuePop.getCreateDate())
				&& appValue.getIsstatus() == appValuePop.getIsstatus() );
	}
	
	public static void markPopRead(AppValuePop appValuePop,Context context) {
		FinalDb db = DatabaseFactory.createUserDb(context);
		
		AppLogger.info("getPopGoodNews", "db.update id:"+appValuePop.getId());
		// The flag is set on the passed object before the update, so it stays marked read in
		// memory even if the update fails. Failures are logged, not thrown.
		appValuePop.setIsReaded("1");
		try{
			db.update(appValuePop);
		}catch (Exception e) {
			AppLogger.info("sqlerro", "update erro:"+e.getMessage());
		}
	}
	/**
	 * Unlike the other list getters, this returns the query result as is and does not turn an
	 * empty result into null.
	 */
	public static List<AppValue> getThemeImages(Context context){
		FinalDb db = DatabaseFactory.createUserDb(context);
		String selection = " paramKey=\"" + "THEMEIMAGES" + "\"";
		List<AppValue> appValues = db.findAllByWhere(AppValue.class, selection);
		AppLogger.info("AppValueUtil", "THEMEIMAGES = " + appValues.toString());
		return appValues;
	}
	/**
	 * Each THEMEIMAGES row's paramMdesc must be a JSON object with start_time, end_time and a url
	 * object. On any parse failure the error is printed, and the titles built so far are returned
	 * without going through arrangeTitles.
	 */
	public static List<MainFragmentTitle> getThemeTitles(Context context) {
		List<AppValue> themeImages = getThemeImages(context);
		List<MainFragmentTitle> mainFragmentTitles = new ArrayList<MainFragmentTitle>();
		try {
			for (int i = 0; i < themeImages.size(); i++) {
				String appValue = themeImages.get(i).getParamMdesc();
				JSONObject jsonObject = new JSONObject(appValue);
				MainFragmentTitle mainFragmentTitle = new MainFragmentTitle();
				mainFragmentTitle.setStart_time(jsonObject.getString("start_time"));
				mainFragmentTitle.setEnd_time(jsonObject.getString("end_time"));
				mainFragmentTitle.setUrl(jsonObject.getString("url"));
				//把url字段的内容转化成json对象
				JSONObject mJsonObject = jsonObject.getJSONObject("url");
				//截取url字符串里的key，并赋值给mainFragmentTitle对象
				mainFragmentTitle.setUrl(mJsonObject.toString());
				// The key is read from the url object's JSON text as the characters between the
				// leading {" and the quote before the first colon. For {"home_remind":"a.png"} the
				// colon is at index 14, so substring(2, 13) gives home_remind, and imageUrl
				// becomes a.png.
				int index = mainFragmentTitle.getUrl().indexOf(":");
				mainFragmentTitle.setKey(mainFragmentTitle.getUrl().substring(2, index - 1));
				mainFragmentTitle.setImageUrl(mJsonObject.getString(mainFragmentTitle.getKey()));
				mainFragmentTitles.add(mainFragmentTitle);
			}
			mainFragmentTitles = arrangeTitles(mainFragmentTitles);
			AppLogger.info("AppValueUtil", "THEMEIMAGES mainFragmentTitles = " + mainFragmentTitles.toString());
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mainFragmentTitles;
	}
	
	/**
	 * Returns max(15, input size) entries, with blank MainFragmentTitle placeholders where nothing
	 * is placed. Each input whose key is one of the fifteen known keys goes to that key's fixed
	 * slot 0 to 14, and its imageUrl is prefixed with the slot number: home_doctor with b.png
	 * lands at slot 4 as {{{4}}}b.png. Inputs are modified in place, unknown keys are dropped, a
	 * repeated key keeps the last one, and getKey must not return null.
	 */
	public static List<MainFragmentTitle> arrangeTitles(List<MainFragmentTitle> mainFragmentTitles) {
		List<MainFragmentTitle> arraryTitles = new ArrayList<MainFragmentTitle>();
		// At least fifteen slots are created, so every fixed index below exists even when fewer
		// titles arrive.
		if (mainFragmentTitles.size() < 15) {
			for (int i = 0; i < 15; i++) {
				MainFragmentTitle mainFragmentTitle = new MainFragmentTitle();
				arraryTitles.add(mainFragmentTitle);
			}
		} else {
			int i = 0;
			for (; i < mainFragmentTitles.size(); i++) {
				MainFragmentTitle mainFragmentTitle = new MainFragmentTitle();
				arraryTitles.add(mainFragmentTitle);
			}
		}
		for (int i = 0; i < mainFragmentTitles.size(); i++) {
			MainFragmentTitle mainFragmentTitle = mainFragmentTitles.get(i);
			if (mainFragmentTitle.getKey().equals("home_innoculation_record")) {
				mainFragmentTitle.setImageUrl("{{{0}}}" + mainFragmentTitle.getImageUrl());
				arraryTitles.set(0, mainFragmentTitle);
			} else if (mainFragmentTitle.getKey().equals("home_remind")) {
				mainFragmentTitle.setImageUrl("{{{1}}}" + mainFragmentTitle.getImageUrl());
				arraryTitles.set(1, mainFragmentTitle);
			} else if (mainFragmentTitle.getKey().equals("home_announcement")) {
				mainFragmentTitle.setImageUrl("{{{2}}}" + mainFragmentTitle.getImageUrl());
				arraryTitles.set(2, mainFragmentTitle);
			} else if (mainFragmentTitle.getKey().equals("home_growth_record")) {
				mainFragmentTitle.setImageUrl("{{{3}}}" + mainFragmentTitle.getImageUrl());
				arraryTitles.set(3, mainFragmentTitle);
			} else if (mainFragmentTitle.getKey().equals("home_doctor")) {
				mainFragmentTitle.setImageUrl("{{{4}}}" + mainFragmentTitle.getImageUrl());
				arraryTitles.set(4, mainFragmentTitle);
			} else if (mainFragmentTitle.getKey().equals("home_mom_school")) {
				mainFragmentTitle.setImageUrl("{{{5}}}" + mainFragmentTitle.getImageUrl());
				arraryTitles.set(5, mainFragmentTitle);
			} else if (mainFragmentTitle.getKey().equals("home_innoculation_proof")) {
				mainFragmentTitle.setImageUrl("{{{6}}}" + mainFragmentTitle.getImageUrl());
				arraryTitles.set(6, mainFragmentTitle);
			} else if (mainFragmentTitle.getKey().equals("home_community")) {
				mainFragmentTitle.setImageUrl("{{{7}}}" + mainFragmentTitle.getImageUrl());
				arraryTitles.set(7, mainFragmentTitle);
			} else if (mainFragmentTitle.getKey().equals("home_wallet")) {
				mainFragmentTitle.setImageUrl("{{{8}}}" + mainFragmentTitle.getImageUrl());
				arraryTitles.set(8, mainFragmentTitle);
			} else if (mainFragmentTitle.getKey().equals("tabbar_home_normal")) {
				mainFragmentTitle.setImageUrl("{{{9}}}" + mainFragmentTitle.getImageUrl());
				arraryTitles.set(9, mainFragmentTitle);
			} else if (mainFragmentTitle.getKey().equals("tabbar_home_selected")) {
				mainFragmentTitle.setImageUrl("{{{10}}}" + mainFragmentTitle.getImageUrl());
				arraryTitles.set(10, mainFragmentTitle);
			} else if (mainFragmentTitle.getKey().equals("tabbar_service_normal")) {
				mainFragmentTitle.setImageUrl("{{{11}}}" + mainFragmentTitle.getImageUrl());
				arraryTitles.set(11, mainFragmentTitle);
			} else if (mainFragmentTitle.getKey().equals("tabbar_service_selected")) {
				mainFragmentTitle.setImageUrl("{{{12}}}" + mainFragmentTitle.getImageUrl());
				arraryTitles.set(12, mainFragmentTitle);
			} else if (mainFragmentTitle.getKey().equals("tabbar_me_normal")) {
				mainFragmentTitle.setImageUrl("{{{13}}}" + mainFragmentTitle.getImageUrl());
				arraryTitles.set(13, mainFragmentTitle);
			} else if (mainFragmentTitle.getKey().equals("tabbar_me_selected")) {
				mainFragmentTitle.setImageUrl("{{{14}}}" + mainFragmentTitle.getImageUrl());
				arraryTitles.set(14, mainFragmentTitle);
			}
		}
		return arraryTitles;
	}
}
