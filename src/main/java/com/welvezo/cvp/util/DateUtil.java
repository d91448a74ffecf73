/*
 * Converts between date strings and Date values, formats them into display text such as 5月20日
 * 下午2:00, and compares or subtracts dates. Every method builds its own SimpleDateFormat per call.
 * Most methods read one of the public patterns. Parse failures are mostly caught and turned into a
 * fallback value (null, "", 0 or the unchanged input), while daysBetween lets ParseException
 * escape. The display formatters share one shape: return "" for an empty string, parse with
 * dateTimePattern, then reassemble pieces, sometimes calling getHourMinute or getPeriodTime, which
 * parse the same string again.
 */
package com.welvezo.cvp.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * DateFormat 线程安全问题
 */
public class DateUtil {

	/**
	 * These patterns are public and not final, so reassigning datePattern or dateTimePattern
	 * changes parsing and formatting in every method that reads them.
	 */
	public static String datePattern = "yyyy-MM-dd";
	public static String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
	public static String minutePattern = "yyyy-MM-dd HH:mm";
	private static String logTag="util:TimeFormat";


	public static String getToday() {
		DateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
		Date now = new Date(System.currentTimeMillis());
		String sys_time = dateFormat.format(now);
		return sys_time;
	}

	// 系统时间 yyyy-MM-dd HH:mm:ss
	public static String getNowDateTime() {
		DateFormat dateFormat = new SimpleDateFormat(dateTimePattern, Locale.getDefault());
		Date now = new Date(System.currentTimeMillis());
		String sys_time = dateFormat.format(now);
		return sys_time;
	}

	public static String formatDate(Date date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		return format.format(date);
	}

	public static String formatNow(String pattern) {
		DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
		Date now = new Date(System.currentTimeMillis());
		String sys_time = dateFormat.format(now);
		return sys_time;
	}

	/**
	 * 获取上个月日期
	 * @return
     */
	public static String getLastMonthDate(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar   cale   =   Calendar.getInstance();
		// Calendar clamps the day to the shorter month, so on 31 March the result is the last day
		// of February.
		cale.add(Calendar.MONTH,-1);
		String last = sdf.format(cale.getTime());
		return last;
	}

	public static String normalizeDate(String datestr) {
		SimpleDateFormat format = new SimpleDateFormat(datePattern, Locale.getDefault());
		Date date = null;
		try {
			// Default lenient parsing accepts single-digit fields and rolls out-of-range ones. So
			// "2020-1-5" normalizes to "2020-01-05" and "2020-13-01" to "2021-01-01". On failure
			// the method returns null.
			date = format.parse(datestr);
			AppLogger.info(logTag, date.toString());
		} catch (ParseException e) {
			AppLogger.error(logTag, "格式错误： " + e.toString());
			e.printStackTrace();
		}
		return date == null ? null : format.format(date);
	}

	static public Date parseDate(String datestr) {
		SimpleDateFormat format = new SimpleDateFormat(datePattern, Locale.getDefault());
		Date date = null;
		try {
			// Returns null when the string does not match datePattern. Otherwise the result is
			// local midnight of that day.
			date = format.parse(datestr);
			AppLogger.info(logTag, date.toString());
		} catch (ParseException e) {
			AppLogger.error(logTag, "格式错误： " + e.toString());
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 根据给定的pattern，解析时间字符串，转换为Date
	 */
	static public Date parseDateWithPattern(String datestr, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		Date date = null;
		try {
			date = format.parse(datestr);
			AppLogger.info(logTag, date.toString());
		} catch (ParseException e) {
			AppLogger.error(logTag, "格式错误： " + e.toString());
			e.printStackTrace();
		}
		return date;
	}

	static public String reformatDate(String pattern, String datestr) {
		// The same pattern both parses and formats, so the string comes back in that pattern's
		// canonical form. A parse failure gives null.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		Date date = null;
		try {
			date = format.parse(datestr);
		} catch (ParseException e) {
			AppLogger.error(logTag, "格式错误： " + e.toString());
			e.printStackTrace();
		}
		return date == null ? null : format.format(date);
	}

	/**
	 * 比较给定时间和当前时间  大于当前时间 返回1 小于 返回-1 相等 返回0
	 * @param datestr
	 * @return
     */
	static public Integer compareWithNow(String datestr){
		SimpleDateFormat sdf= new SimpleDateFormat(datePattern, Locale.getDefault());
		Calendar c1=Calendar.getInstance();
		Calendar c2=Calendar.getInstance();
		try
		{
			// Both sides come from date-only strings, so each sits at local midnight and the time
			// of day is ignored. Today is obtained by formatting and reparsing getToday.
			c1.setTime(sdf.parse(datestr));
			c2.setTime(sdf.parse(getToday()));
		}catch(ParseException e){
			AppLogger.error(logTag,"compareTime:"+e.toString());
		}
		// Only the sign matters: positive when the given day is after today, negative when before,
		// and 0 for the same day.
		int re=c1.compareTo(c2);
		if(re == 0){
			AppLogger.info(logTag,"c1相等c2");
		}else if(re < 0){
			AppLogger.info(logTag,"已接种或者逾期c1小于c2");
		}else{
			AppLogger.info(logTag,"还未接种c1大于c2");
		}
		AppLogger.error(logTag,"Test:compareTime c1="+c1.toString()+" c2="+c2.toString()+" result="+re);
		return re;
	}

	static public Long calculateTimeDiff(String datestr1, String datestr2) {
		SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.dateTimePattern, Locale.getDefault());
		Long result = 0l;
		try {
			Date c1 = sdf.parse(datestr1);
			Date c2 = sdf.parse(datestr2);
			AppLogger.info(logTag, "CalculateTime:firstTime:c1 = " + c1.getTime());
			AppLogger.info(logTag, "CalculateTime:secondTime::c2 = " + c2.getTime());
			// Returns datestr1 minus datestr2 in milliseconds. For example, "2020-01-01 10:00:00"
			// and "2020-01-01 09:59:00" give 60000. If either fails to parse, the result is 0.
			result = c1.getTime() - c2.getTime();
			AppLogger.info(logTag, "CalculateTime:result = " + result);
		} catch (ParseException e) {
			AppLogger.error(logTag, "compareTime:" + e.toString());
		}
		return result;
	}

	static public Boolean isFutureDate(int year, int month, int day) {
		Date date = new Date();
		// The unpadded pattern y-M-d yields a 1-based month, matching the month argument, and
		// split gives three integer parts.
		DateFormat df = new SimpleDateFormat("yyyy-M-d");
		String formatTime = df.format(date);
		int year_c = Integer.parseInt(formatTime.split("-")[0]);
		int month_c = Integer.parseInt(formatTime.split("-")[1]);
		int day_c = Integer.parseInt(formatTime.split("-")[2]);
		AppLogger.info(logTag, "year_c :"+year_c);
		AppLogger.info(logTag, "month_c :"+month_c);
		AppLogger.info(logTag, "day_c :"+day_c);

		// Compares year, then month, then day against today, and only a strictly later day is
		// future. With today 2020-6-15, (2020,6,16) and (2021,1,1) give true, while (2020,6,15)
		// and (2020,5,30) give false.
		if (year >= year_c) {
			AppLogger.error(logTag,"继续判断compareTime:year_c A year:"+year_c+" A "+year);
			if (year > year_c) {
				return true;
			} else {
				if (month >= month_c) {
					AppLogger.info(logTag,"继续判断compareTime:month_c A month:"+month_c+" A "+month);
					if (month > month_c) {
						return true;
					} else {
						if (day > day_c) {
							AppLogger.info(logTag,"compareTime:day_c A day:"+day_c+" A "+day);
							return  true;
						} else {
							AppLogger.info(logTag,"判断结束compareTime:day_c A day:"+day_c+" A "+day);
							return false;
						}
					}
				} else {
					AppLogger.info(logTag,"判断结束compareTime:year_c A year:"+year_c+" A "+year);
					return false;
				}
			}
		} else {
			AppLogger.info(logTag,"判断结束compareTime:year_c A year:"+year_c+" A "+year);
			return false;
		}
	}


	/**
	 * Unlike most methods here, a parse failure reaches the caller as ParseException. The count is
	 * bdate minus smdate in whole days.
	 */
	public static int daysBetween(String smdate,String bdate) throws ParseException    {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		Date sd = sdf.parse(smdate);
		Date bd=sdf.parse(bdate);
		Calendar bcal=Calendar.getInstance();
		Calendar scal=Calendar.getInstance();

		bcal.setTime(bd);
		scal.setTime(sd);

		//起始日期晚于结束日期时返回0
		if(scal.after(bcal)) {return 0;}
		long time1=scal.getTime().getTime();
		long time2=bcal.getTime().getTime();
		// Whole days come from rounding the millisecond gap, so a daylight-saving hour does not
		// change the count, and two dates a week apart give 7.
		long between_days=Math.round((time2-time1)/(1000.0*3600*24));
		return (int) between_days;
	}


	/**
	 * 给定时间减去5分钟
	 */
	public static String minusFiveMinutes(String currentTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {

			Date d1 = sdf.parse(currentTime);
			// Five minutes are 300000 ms, so "2020-01-01 00:03" becomes "2019-12-31 23:58" as the
			// Date rolls back across midnight and the year. On a parse failure the input is
			// returned unchanged.
			long afterTime = (d1.getTime() - 5 * 60 * 1000);
			d1.setTime(afterTime);
			currentTime = sdf.format(d1);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return currentTime;
	}

	/**
	 * M月d日  HH:mm
	 * 格式如：5月20日  11:00
     */
	public static final String formatMonthDayWeekTime(String dateTime) {
		// dateTime must not be null, since isEmpty is called on it. An empty string gives "" and
		// an unparseable one gives null.
		if (dateTime.isEmpty()) {
			return "";
		}

		SimpleDateFormat sdfDateFrom = new SimpleDateFormat(dateTimePattern);
		Date date = null;
		try {
			date = sdfDateFrom.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String returnDate = null;
		if (date != null) {
			SimpleDateFormat sdfSetDate = new SimpleDateFormat("MM-dd");
			String value = sdfSetDate.format(date);
			String[] d = value.split("-");
			// parseInt strips the zero padding, so "2020-05-20 11:00:00" gives "5月20日  11:00",
			// with two spaces before the time.
			int month = Integer.parseInt(d[0]);
			int day = Integer.parseInt(d[1]);
			returnDate = month + "月" + day + "日  " + getHourMinute(dateTime);
		}
		return returnDate;
	}

	/**
	 * 时分 HH:mm
	 */
	public static String getHourMinute(String dateTime) {
		if (dateTime.isEmpty()) {
			return "";
		}
		SimpleDateFormat sdfDateFrom = new SimpleDateFormat(dateTimePattern);
		Date date = null;
		try {
			date = sdfDateFrom.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (date == null) {
			return null;
		}
		SimpleDateFormat sdfSetDate = new SimpleDateFormat("HH:mm");
		String value = sdfSetDate.format(date);
		return value;
	}


	/**
	 * 星期名称
	 */
	public static String getWeekdayName(String dateTime) {
		if (dateTime.isEmpty()) {
			return "";
		}
		SimpleDateFormat sdfDateFrom = new SimpleDateFormat(dateTimePattern);
		Date date = null;
		try {
			date = sdfDateFrom.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (date == null) {
			return null;
		}
		// EEEE yields the full weekday name in the default locale, so the text language follows
		// the device setting.
		SimpleDateFormat sdfSetDate = new SimpleDateFormat("EEEE");
		String value = sdfSetDate.format(date);
		return value;
	}

	/**
	 * m月d日 上下午时间
	 * 格式如：5月20日 下午2:00
	 */
	public static String formatMonthDayPeriodTime(String dateTime) {
		if (dateTime.isEmpty()) {
			return "";
		}
		SimpleDateFormat sdfDateFrom = new SimpleDateFormat(dateTimePattern);
		Date date = null;
		try {
			date = sdfDateFrom.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String returnDate = null;
		if (date != null) {
			SimpleDateFormat sdfSetDate = new SimpleDateFormat("MM-dd");
			String value = sdfSetDate.format(date);
			String[] d = value.split("-");
			int month = Integer.parseInt(d[0]);
			int day = Integer.parseInt(d[1]);
			// Only one space separates the date from the period time here. For example,
			// "2020-05-20 14:00:00" gives "5月20日 下午2:00".
			returnDate = month + "月" + day + "日 " + getPeriodTime(dateTime);
		}
		return returnDate;
	}

	public static String getPeriodTime(String dateTime){
		if (dateTime.isEmpty()) {
			return "";
		}
		SimpleDateFormat sdfDateFrom = new SimpleDateFormat(dateTimePattern);
		Date date = null;
		try {
			date = sdfDateFrom.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (date == null) {
			return null;
		}
		SimpleDateFormat sdfSetDate = new SimpleDateFormat("HH:mm");
		String value = sdfSetDate.format(date);
		String[] hm = value.split(":");
		int hour = Integer.parseInt(hm[0]);
		String res = "";
		// Hours from 12 on get 下午, and hours above 12 lose 12. The hour loses its zero padding but the minutes keep
		// it, so 14:05 gives 下午2:05 and 09:30 gives 上午9:30.
		if(hour>=12){
			// Noon stays 12, giving 下午12:30, while hour 0 goes to the else branch as 上午0:15.
			if(hour>12){
				hour = hour-12;
			}
			res = "下午"+hour+":"+hm[1];
		}else{
			res = "上午"+hour+":"+hm[1];
		}
		return res;
	}

	/**
	 * 获取已经过去的时间
	 * @param dateTime
	 * @return
	 */
	public static String getAgeText(String dateTime) {
		if (dateTime.isEmpty()) {
			return "";
		}
		String ageText = "";
		DateFormat df = new SimpleDateFormat(dateTimePattern);

		try {
			// Now is formatted and reparsed so that, like birth, it carries only whole seconds.
			Date now = df.parse(getNowDateTime());
			Date birth = df.parse(dateTime);
			long l = now.getTime() - birth.getTime();
			// Days are truncated, a month counts as 30 days and a year as 12 such months. Example:
			// 400 days give 13 months, so year 1 and month 1, shown as 1岁1个月. 365 days give 1岁,
			// and 29 days give 未满月. A parse failure leaves "".
			long day = l / (24 * 60 * 60 * 1000);
			long month = day / 30;
			long year = month / 12;
			month = month % 12;
			if (year > 0) {
				if (month == 0) {
					ageText = year + "岁";
				} else {
					ageText = year + "岁" + month + "个月";
				}
			} else {
				if (month == 0) {
					ageText = "未满月";
				} else {
					ageText = month + "个月";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ageText;
	}


	/**
	 * 判断是否在有效期内
	 *
	 * @param validStartDate
	 * @param validEndDate
	 * @return
	 */
	public static boolean isWithinRange(String validStartDate,
										String validEndDate) {
		if(validStartDate.isEmpty()&&validEndDate.isEmpty()){
			return false;
		}

		// Dates become local-midnight millis, so both bounds are inclusive by day. An empty bound
		// becomes 0: an empty start leaves only the end check, and an empty end makes day1
		// negative, so the result is false.
		long today = toMillis(getToday());
		long validStart = toMillis(validStartDate);
		long validEnd = toMillis(validEndDate);
		long day1 = validEnd - today;
		long day2 = today - validStart;
		return (day1 >= 0 && day2 >= 0) ? true : false;
	}

	public static long toMillis(String dateString) {
		long res = 0;
		if (dateString.isEmpty()) {
			return res;
		}

		String test = dateString.substring(0, "2017-01-01".length()); //使接受的dateString的长度不能大于10，防止出现解析错误
		// The first ten characters must split into three dash-separated parts, and a shorter
		// string throws from substring. For example, "2017-01-01 08:00:00" becomes "2017年01月01日",
		// and that day's local midnight in millis is returned. An empty string or a parse failure
		// gives 0.
		String[] split = test.split("-");
		test = split[0] + "年" + split[1] + "月" + split[2] + "日";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		Date date = new Date();
		try {
			date = sdf.parse(test);
		} catch (ParseException e) {
			e.printStackTrace();
			return res;
		}
		res = date.getTime();
		return res;
	}


	/**
	 * M月dd日
	 * 格式如：5月20日
     */
	public static String formatMonthDay(String dateTime) {
		if (dateTime.isEmpty()) {
			return "";
		}
		SimpleDateFormat sdfDateFrom = new SimpleDateFormat(dateTimePattern);
		Date date = null;
		try {
			date = sdfDateFrom.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String day = null;
		if (date != null) {
			SimpleDateFormat sdfSetDate = new SimpleDateFormat("MM-dd");
			String value = sdfSetDate.format(date);
			String[] d = value.split("-");
			// Only the month loses its padding, and a trailing space follows. For example,
			// "2020-05-06 08:00:00" gives "5月06日 ".
			String month = Integer.parseInt(d[0]) + "月";
			day = month + d[1] + "日 ";
		}
		return day;
	}

	/**
	 * 日期中的日（dd部分）
	 * @param dateTime
	 * @return
     */
	public static Integer getMonthValue(String dateTime) {
		// For example, "2020-05-20 11:00:00" gives 20. An empty string gives 1 and a parse failure
		// gives null.
		if (dateTime.isEmpty()) {
			return 1;
		}
		SimpleDateFormat sdfDateFrom = new SimpleDateFormat(dateTimePattern);
		Date date = null;
		try {
			date = sdfDateFrom.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Integer mouthvalue = null;
		if (date != null) {
			SimpleDateFormat sdfSetDate = new SimpleDateFormat("MM-dd");
			String value = sdfSetDate.format(date);
			String[] d = value.split("-");
			mouthvalue = Integer.parseInt(d[1]);
		}
		return mouthvalue;
	}

	/**
	 * 明天此时的日期时间
	 * @return
     */
	public static String getTomorrowDateTime(){
		Date dNow = new Date();   //当前时间
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(dNow);  //把当前时间赋给日历
		calendar.add(Calendar.DAY_OF_MONTH, 1);  //设置为后一天
		Date dBefore = calendar.getTime();   //得到后一天的时间
		SimpleDateFormat sdf = new SimpleDateFormat(dateTimePattern); //设置时间格式
		String tomorrow = sdf.format(dBefore);    //格式化后一天
		return tomorrow;
	}

	/**
	 * 格式化为0619样式
	 * @param dateTime
	 * @return
     */
	public static final String toMonthDayCode(String dateTime) {
		if (dateTime.isEmpty()) {
			return "";
		}
		SimpleDateFormat sdfDateFrom = new SimpleDateFormat(dateTimePattern);
		Date date = null;
		try {
			date = sdfDateFrom.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String day = null;
		if (date != null) {
			SimpleDateFormat sdfSetDate = new SimpleDateFormat("MM-dd");
			String value = sdfSetDate.format(date);
			String[] d = value.split("-");
			// Both parts keep their zero padding, so "2020-06-09 08:00:00" gives "0609".
			day = d[0];
			day = day+""+d[1];
		}
		return day;
	}

	public static final String formatChineseDate(String dateTime) {
		if (dateTime.isEmpty()) {
			return "";
		}
		SimpleDateFormat sdfDateFrom = new SimpleDateFormat(dateTimePattern);
		Date date = null;
		try {
			date = sdfDateFrom.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String returnDate = null;
		if (date != null) {
			SimpleDateFormat sdfSetDate = new SimpleDateFormat(datePattern);
			String value = sdfSetDate.format(date);
			String[] d = value.split("-");
			// Year, month and day lose padding while the time keeps it, so "2020-06-09 08:05:00"
			// gives "2020年6月9日  08:05".
			int year = Integer.parseInt(d[0]);
			int month = Integer.parseInt(d[1]);
			int day = Integer.parseInt(d[2]);

			returnDate = year + "年" + month + "月" + day + "日" +"  "+ getHourMinute(dateTime);
		}
		return returnDate;
	}
}
