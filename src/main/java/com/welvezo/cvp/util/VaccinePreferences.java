/*
 * Named getters and setters over a second private preferences file that holds cached JSON strings,
 * the selected child id and vaccine-info flags. Setters commit and return whether the write
 * succeeded. Getters return null, "0" or -1 when a key is absent, and several methods log the
 * value they read or write.
 */
package com.welvezo.cvp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class VaccinePreferences {
		public static SharedPreferences getPreferences(Context context) {
			return context.getSharedPreferences("cvp222", Context.MODE_PRIVATE);
		}
		
		/**
		 * The key is read up to three times: once for the null check, once for logging and once
		 * for the return value.
		 */
		public static String getApptCompanyJson(Context context) {
			SharedPreferences sp = getPreferences(context);
			if (sp.getString("ApptCompanyJson", null) != null) {
				AppLogger.info("com.welvezo.cvp.util.SharedPreferencesUtil_why",
						"ApptCompanyJson" + sp.getString("ApptCompanyJson", null));
			} else {
				AppLogger.info("com.welvezo.cvp.util.SharedPreferencesUtil_why",
						"ApptCompanyJson = null");
			}

			// Returns null when nothing has been cached.
			return sp.getString("ApptCompanyJson", null);
		}

		public static Boolean setApptCompanyJson(Context context, String data) {
			SharedPreferences sp = getPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			AppLogger.info("com.welvezo.cvp.util.SharedPreferencesUtil_why",
					"ApptRegionObjectJson = " + data);
			return editor.putString("ApptCompanyJson", data).commit();
		}

		public static String getApptRegionObjectJson(Context context) {
			SharedPreferences sp = getPreferences(context);
			if (sp.getString("ApptRegionObjectJson", null) != null) {
				AppLogger.info("com.welvezo.cvp.util.SharedPreferencesUtil_why",
						"ApptRegionObjectJson" + sp.getString("ApptRegionObjectJson", null));
			} else {
				AppLogger.info("com.welvezo.cvp.util.SharedPreferencesUtil_why",
						"ApptRegionObjectJson = null");
			}

			return sp.getString("ApptRegionObjectJson", null);
		}

		public static Boolean setApptRegionObjectJson(Context context,
				String data) {
			SharedPreferences sp = getPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			AppLogger.info("com.welvezo.cvp.util.SharedPreferencesUtil_why",
					"setApptRegionObjectJson = " + data);
			return editor.putString("ApptRegionObjectJson", data).commit();
		}

		/**
		 * The refresh time is stored as a plain string under its own key.
		 */
		public static Boolean setVaccineProgramByChildRefreshTime(Context context,
				String data) {
			SharedPreferences sp = getPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			AppLogger.info("com.welvezo.cvp.util.SharedPreferencesUtil_why",
					"setVaccineProgramByChildRefreshTime=" + data);
			return editor.putString("vaccineProgramByChild_RefreshTime", data)
					.commit();
		}
		
		/**
		 * Returns null when no table info has been cached.
		 */
		public static String getVaccineTableInfo(Context context) {
			SharedPreferences sp = getPreferences(context);
			return sp.getString("vaccineTableInfoString", null);
		}

		public static boolean setVaccineTableInfo(Context context, String data) {
			SharedPreferences sp = getPreferences(context);
			return sp.edit().putString("vaccineTableInfoString", data).commit();
		}
		
		public static String getChildId(Context context) {
			SharedPreferences sp = getPreferences(context);
			// "0" is returned both when the key is missing and when reading fails, for example
			// when the key holds a non-string value and getString throws ClassCastException.
			String id = "0";
			try {
				id = sp.getString("childID", "0");
			} catch (Exception e) {

			} catch (Throwable e) {

			}
			return id;
		}
		
		/**
		 * Stored as a string, so getChildId returns it unchanged.
		 */
		public static boolean setChildId(Context context, String data) {
			SharedPreferences sp = getPreferences(context);
			return sp.edit().putString("childID", data).commit();
		}
		
		/**
		 * -1 means the flag was never set; any other value is the integer last passed to
		 * setVacInfoFlag.
		 */
		public static int getVacInfoFlag(Context context) {
			SharedPreferences sp = getPreferences(context);
			return sp.getInt("IsVacInfo", -1);
		}
		
		public static boolean setVacInfoFlag(Context context, int data) {
			SharedPreferences sp = getPreferences(context);
			return sp.edit().putInt("IsVacInfo", data).commit();
		}
		
		/**
		 * Written under its own string key, separate from the integer IsVacInfo flag.
		 */
		public static boolean setHasVacInfo(Context context, String data) {
			SharedPreferences sp = getPreferences(context);
			return sp.edit().putString("hasVacInfo", data).commit();
		}
}
