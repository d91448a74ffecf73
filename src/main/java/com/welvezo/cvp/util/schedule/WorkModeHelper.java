/*
 * Works out on which days of a given month a schedule is active, from a WorkModel's mode number
 * and its semicolon-separated day list, and also splits its open times into openTimes. The
 * constructor sets year and month before loading because fillWorkDays reads them; with a null
 * model nothing is loaded and workDays stays empty. Mode 1 selects every day, mode 2 the days
 * whose weekday is listed, mode 3 the listed day numbers, and mode 4 none. Results accumulate in
 * workDays, so each extra call to loadModDays or fillWorkDays appends the same days again.
 */
package com.welvezo.cvp.util.schedule;

import com.welvezo.cvp.entity.WorkModel;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.CalendarUtil;
import com.welvezo.cvp.util.TextTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

/**
 * @类描述：排班表工作日时间段帮助类
 */
public class WorkModeHelper {
    /**
     * Stays -1 when the constructor gets a null model.
     */
    private int mods = -1;
    private List<Integer> workDays;
    /**
     * Parsed day list: weekday numbers 0 to 6, with Sunday as 0, for mode 2, and day-of-month
     * numbers for mode 3; binarySearch in mode 2 needs it in ascending order.
     */
    private Integer[] modDays;
    private List<String> openTimes;
    private WorkModel workModel;
    private int year, month;

    public WorkModeHelper(WorkModel workModel, int year, int month) {
        this.year = year;
        this.month = month;
        this.workModel = workModel;
        workDays = new ArrayList<>();
        if (this.workModel != null) {
            mods = this.workModel.getMods();
            AppLogger.error(getClass().getName(), "mWorkModel : " + this.workModel.toString());
            loadModDays();
            loadOpenTimes();
        }
    }

    /**
     * 按分号拆分字符串为列表
     *
     * @param string
     * @return List<String>
     */
    public static List<String> parseStrings(String string) {
        AppLogger.error("WorkModeUtil:stringToStrings", "string :" + string);
        List<String> tempList = new ArrayList<String>();
        // StringTokenizer treats runs of semicolons as one and yields no empty tokens, so
        // "8:00;;12:00;" gives two entries.
        StringTokenizer dataFile = new StringTokenizer(string, ";");
        while (dataFile.hasMoreElements()) {
            AppLogger.error("WorkModeUtil:stringToStrings", "StringtoInt = " + dataFile);
            tempList.add(String.valueOf(dataFile.nextToken()));
        }
        AppLogger.error("WorkModeUtil:stringToStrings", "String :" + tempList.toString());
        return tempList;
    }

    /**
     * @函数功能：加载日期及时间集
     */
    public void loadModDays() {
        if (TextTool.isNotEmpty(mods + "")) {
            if (mods == 1) {
                fillWorkDays(mods);
            } else if (mods == 4) {
            } else {
                if (TextTool.isNotEmpty(workModel.getModTimeSubstitute())) {
                    // A list without a semicolon, such as a single day "3", is not parsed and
                    // leaves workDays empty.
                    if (workModel.getModTimeSubstitute().contains(";")) {
                        modDays = parseIntegers(workModel.getModTimeSubstitute());
                        // A trailing 7 is moved to the front as 0: "1;3;7" gives [1, 3, 7], and
                        // shifting right over the 7 gives [0, 1, 3], which matches the 0 that
                        // DAY_OF_WEEK minus 1 yields for Sunday and keeps the order binarySearch
                        // needs.
                        if ((modDays.length > 0) && (modDays[modDays.length - 1] == 7)) {//以7结尾时
                            //重新排序 ，将其作为0排至首位
                            for (int i = modDays.length - 1; i > 0; i--) {
                                modDays[i] = modDays[i - 1];
                            }
                            modDays[0] = 0;
                        }
                        // Modes other than 2 and 3 also reach this call, but fillWorkDays adds
                        // nothing for them.
                        fillWorkDays(mods);
                    } else {
                        AppLogger.error(getClass().getName(), "ModTimeSubstitute()\u65e0\u6cd5\u89e3\u6790");
                    }
                } else {
                    AppLogger.error(getClass().getName(), " getModTimeSubstitute() is null.\u65e0\u6cd5\u5f97\u5230\u5c31\u8bca\u65e5\u671f");
                }
            }
        } else {
            AppLogger.error(getClass().getName(), "mods  is null.\u65e0\u6cd5\u5f97\u5230\u5c31\u8bca\u65e5\u671f");
        }
    }

    /**
     * @函数功能：装载openTime
     */
    private void loadOpenTimes() {
        // Like the day list, open times need at least one semicolon; otherwise openTimes stays
        // null.
        if (TextTool.isNotEmpty(workModel.getOpenTime())) {
            if (workModel.getOpenTime().contains(";")) {
                openTimes = parseStrings(workModel.getOpenTime());
            } else {
                AppLogger.error(getClass().getName(), "getOpenTime()\u65e0\u6cd5\u89e3\u6790");
            }
        } else {
            AppLogger.error(getClass().getName(), "mWorkModel.getOpenTime() is null");
        }
    }

    /**
     * @函数功能：填充工作日
     */
    public void fillWorkDays(int type) {
        int day = 1;
        CalendarUtil mC = new CalendarUtil();
        boolean isDecimal = mC.isLeapYear(year);// 是否为闰年
        int daysInEachMonth = mC.getDaysInMonth(isDecimal, month);// 判断每月有多少天
        // month is taken as 1-based here, since calendar.set below subtracts 1 for Calendar's
        // 0-based months.
        Calendar calendar = Calendar.getInstance();
        switch (type) {
            case 1:// 每天
                for (; day < daysInEachMonth + 1; day++) {
                    workDays.add(day);
                }
                break;
            case 2:// WEEK_WORK
                // 列出工作日
                for (; day < daysInEachMonth + 1; day++) {
                    calendar.set(year, month - 1, day);
                    // Calendar gives 1 for Sunday through 7 for Saturday, so dayInweek runs from 0
                    // to 6 with Sunday as 0.
                    int dayInweek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                    if (Arrays.binarySearch(modDays, dayInweek) >= 0) {
                        workDays.add(day);
                    }
                    if (day == 7 || day == 6) {
                        AppLogger.error(getClass().getName(), Arrays.binarySearch(modDays, dayInweek) + " + " + dayInweek );
                    }
                }
                AppLogger.error(getClass().getName(), "WEEK_WORK:" + workDays.toString());
                break;
            case 3:// 按月中的日期
                // Days beyond the month's length are dropped: with 28 days and [5, 15, 30], only 5
                // and 15 are added, in the list's own order.
                for (int i = 0; i < modDays.length; i++) {
                    if (modDays[i] < daysInEachMonth + 1) {
                        workDays.add(modDays[i]);
                    }
                }
                AppLogger.error(getClass().getName(), "\u6708\u8fd0\u8f6c\u5929\u6570"+ workDays.toString());
                break;
            default:
                break;
        }
    }

    /**
     * 字符串转换 Integer[]
     */
    public Integer[] parseIntegers(String string) {
        AppLogger.error(getClass().getName(), "string :" + string);
        // Entries that fail to parse, including empty ones from doubled semicolons, are skipped:
        // "1;x;;3" gives [1, 3].
        String[] strs = string.split(";");
        ArrayList<Integer> al = new ArrayList<Integer>();
        for (String str : strs) {
            try {
                Integer i = Integer.valueOf(str);
                if (i != null) {
                    al.add(i);
                }
            } catch (Exception e) { // 无法解析的项被跳过
            }
        }
        Integer[] res = new Integer[al.size()];
        al.toArray(res);
        return res;
    }

}
