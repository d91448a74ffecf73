/*
 * Counts calendar days from one date to another using their year and day-of-year fields, so the
 * time of day does not matter.
 */
package com.welvezo.cvp.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil2 {

    /**
     * Computes the number of days from srcDate to destDate.
     */
    public static int daysBetween(Date srcDate, Date destDate) {

        AppLogger.error("",  "-------->" + srcDate + "       " + destDate);
        // Calendar.getInstance uses the default time zone, so day boundaries follow the device's
        // zone.
        Calendar calSrc = Calendar.getInstance();
        calSrc.setTime(srcDate);
        Calendar calDest = Calendar.getInstance();
        calDest.setTime(destDate);
        int iDay1 = calSrc.get(Calendar.DAY_OF_YEAR);
        int iDay2 = calDest.get(Calendar.DAY_OF_YEAR);
        int iYear1 = calSrc.get(Calendar.YEAR);
        int iYear2 = calDest.get(Calendar.YEAR);

        int iDay = 0;
        // Different years: add up (or subtract) the length of each year between iYear1 and iYear2
        if (iYear1 != iYear2) {
            iDay = 0;
            // If the destination year is later, this loop adds the length of each year from the
            // source year up to, but not including, the destination year. The next loop subtracts
            // when it is earlier. For example, 20 Dec 2023 (day 354) to 5 Jan 2024 gives 365 + (5
            // - 354) = 16.
            for (; iYear1 < iYear2; iYear1++) {
                if ((iYear1 % 4 == 0 && iYear1 % 100 != 0) || iYear1 % 400 == 0) {
                    iDay = iDay + 366;
                } else {
                    iDay = iDay + 365;
                }
            }
            for (; iYear2 < iYear1; iYear2++) {
                if ((iYear2 % 4 == 0 && iYear2 % 100 != 0) || iYear2 % 400 == 0) {
                    iDay = iDay - 366;
                } else {
                    iDay = iDay - 365;
                }
            }
            // A negative result means destDate is earlier than srcDate.
            iDay += (iDay2 - iDay1);
        } else //Same
        {
            System.out.println("\u5224\u65adday2 - day1 : " + (iDay2 - iDay1));
            iDay = iDay2 - iDay1;

        }
        return iDay;
    }

}
