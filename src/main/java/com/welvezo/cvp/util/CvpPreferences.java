/*
 * Thin wrappers around one private preferences file. Each setter opens an editor, writes one key
 * and commits, returning whether the write reached storage, while getters fall back to defaults
 * for absent keys.
 */
package com.welvezo.cvp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CvpPreferences {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("cvpfirst", Context.MODE_PRIVATE);
    }
    public static boolean putString(Context context, String key, String t) {
        SharedPreferences sp = getPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, t);
        // commit blocks until the write finishes and reports success, unlike apply.
        return editor.commit();
    }
    public static boolean putBoolean(Context context, String key, boolean t) {
        SharedPreferences sp = getPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, t);
        return editor.commit();
    }



    /**
     * A missing key reads as false.
     */
    public static Boolean getBoolean(Context context, String key) {
        SharedPreferences sp = getPreferences(context);
        return sp.getBoolean(key, false);
    }
    /**
     * A missing key reads as the empty string, so callers cannot tell it apart from a stored empty
     * value.
     */
    public static String getString(Context context, String key) {
    	SharedPreferences sp = getPreferences(context);
        return sp.getString(key, "");
    }  
    
    /**
     * Removes every key in this file only; other preference files are untouched.
     */
    public static void clearPreferences(Context context){
    	 SharedPreferences sp = getPreferences(context);
    	 SharedPreferences.Editor editor = sp.edit();
    	 editor.clear().commit();
    }
}
