/*
 * Persists app settings and the signed-in user in one private SharedPreferences file named "cvp",
 * which getPrefs creates lazily and every method shares. Keys are either raw strings or string
 * resource IDs resolved through the context. Writes use commit, so each one blocks until stored
 * and returns whether it succeeded. The user and the region lists are stored as JSON text and
 * parsed with Gson on every read, and an empty user string marks the logged-out state.
 */
package com.welvezo.cvp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvezo.cvp.entity.CityRegionsList;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.push.PushBindHelper;

import java.util.ArrayList;
import java.util.List;

public class PrefsUtil {
	public static SharedPreferences prefs = null;

	/**
	 * The check is repeated inside the lock so only one instance is built, and the application
	 * context is used so the stored reference does not keep the calling Activity alive.
	 */
	public static SharedPreferences getPrefs(Context context) {
		if (prefs == null) {
			synchronized (PrefsUtil.class) {
				if (prefs == null) {
					prefs = context.getApplicationContext().getSharedPreferences(
							"cvp", Context.MODE_PRIVATE);
				}
			}
		}
		return prefs;
	}

	/**
	 * The key is the resource's string text, so these Res variants and the raw-key variants reach
	 * the same entry when that text matches.
	 */
	public static boolean putStringRes(Context context, int resId, String string) {
		return getPrefs(context).edit()
				.putString(context.getString(resId), string).commit();
	}

	public static boolean putIntRes(Context context, int resId, int value) {
		return getPrefs(context).edit()
				.putInt(context.getString(resId), value).commit();
	}

	public static boolean putBooleanRes(Context context, int resId, boolean bool) {
		return getPrefs(context).edit()
				.putBoolean(context.getString(resId), bool).commit();
	}

	/**
	 * Missing keys read as false here and in getBoolean, and missing strings read as an empty
	 * string.
	 */
	public static Boolean getBooleanRes(Context context, int resId) {
		return getPrefs(context).getBoolean(context.getString(resId), false);
	}

	public static String getStringRes(Context context, int resId) {
		return getPrefs(context).getString(context.getString(resId), "");
	}

	public static long getLong(Context context, String key, long defValue) {
		return getPrefs(context).getLong(key, defValue);
	}

	public static boolean putLong(Context context, String key, long value) {
		return getPrefs(context).edit().putLong(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		int value = getPrefs(context).getInt(key, defValue);
		return value;
	}

	public static int getIntOrZero(Context context, String key) {
		return PrefsUtil.getInt(context, key, 0);
	}

	public static boolean putString(Context context, String key, String value) {
		return getPrefs(context).edit().putString(key, value).commit();
	}

	public static boolean putInt(Context context, String key, int value) {
		return getPrefs(context).edit().putInt(key, value).commit();
	}

	public static boolean putBoolean(Context context, String key, boolean bool) {
		return getPrefs(context).edit().putBoolean(key, bool).commit();
	}

	public static Boolean getBoolean(Context context, String key) {
		return getPrefs(context).getBoolean(key, false);
	}

	public static String getString(Context context, String key) {
		return getPrefs(context).getString(key, "");
	}

	/**
	 * Returns a new empty list when the key is absent, holds an empty string, or parsing throws,
	 * so those cases need no extra checks.
	 */
	public static List<CityRegionsList> getCityRegionsList(Context context, String key) {
		SharedPreferences share = getPrefs(context);
		String usr = share.getString(key, null);
		List<CityRegionsList> list = new ArrayList<CityRegionsList>();
		if (usr != null) {
			if (usr.isEmpty()) {
				return list;
			} else {
				try {
					com.google.gson.Gson gson = new com.google.gson.Gson();
					list = gson.fromJson(usr,
							new com.google.gson.reflect.TypeToken<List<CityRegionsList>>() {
							}.getType());

					return list;
				} catch (Exception e) {
					return list;
				}
			}
		} else {
			return list;
		}
	}

	/**
	 * Absent, empty (the state logout leaves) or unparseable JSON under "user" all give null,
	 * which getBitmapFromUrl reads as no token to add.
	 */
	public static User getUser(Context context) {
		SharedPreferences share = getPrefs(context);
		String usr = share.getString("user", null);
		// Logs only whether a user is stored, not the stored text.
		AppLogger.info("user", "user:" + (usr != null && !usr.isEmpty()));
		if (usr != null) {
			if (usr.isEmpty()) {
				return null;
			} else {
				try {
					com.google.gson.Gson gson = new com.google.gson.Gson();
					User regions = gson.fromJson(usr,
							new com.google.gson.reflect.TypeToken<User>() {
							}.getType());

					return regions;
				} catch (Exception e) {
					return null;
				}
			}
		} else {
			return null;
		}
	}

	/**
	 * Removes every key, the user included, in one committed edit.
	 */
	public static void clearAll(Context context) {
		getPrefs(context).edit().clear().commit();
	}

	/**
	 * Writes an empty string rather than removing the key, which getUser maps to null, and then
	 * resets the push binding state.
	 */
	public static void logout(Context context) {
		getPrefs(context).edit().putString("user", "").commit();
		PushBindHelper.saveBindState(context, false);
	}

	public static boolean putValue(Context context, String key, String value) {
		return putString(context, key, value);
	}

	public static void clear(Context context) {
		clearAll(context);
	}
}
