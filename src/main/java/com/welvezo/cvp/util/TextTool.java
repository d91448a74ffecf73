/*
 * Small string and TextView helpers that log a message when a value is missing instead of setting
 * it.
 */
package com.welvezo.cvp.util;

import android.content.Context;
import android.widget.TextView;

public class TextTool {
	public static String TAG = "TextTool.class";
	
	public static Boolean isNotEmpty(String str){
		if(str != null && !str.equals("")){
			return true;
		}else{
			AppLogger.info(TAG, "StringisNull");
		}
		return false;
	}
	
	/**
	 * An empty string is treated like null, so the view keeps its previous text.
	 */
	public static void setTextOrLog(TextView textView, String text){
		if(textView != null){
			if(text != null && !text.equals("")){
				textView.setText(text);
			}else{
				AppLogger.error(TAG, "String is null");
			}
		}else{
			AppLogger.error(TAG, "TextView is null");
		}
	}
	
	/**
	 * Unlike setTextOrLog, an empty string is set here; the context supplies only the log tag.
	 */
	public static void setTextOrLogWithContext(TextView textView, String text, Context context, String textViewName){
		if(textView != null){
			if(text != null){
				textView.setText(text);
			}else{
				AppLogger.error(context.getClass().getName(), textViewName + " is null");
			}
		}else{
			AppLogger.error(context.getClass().getName(), textViewName + " is null");
		}
	}
	
	/**
	 * Compares against the length only: for a three-element array, 2 gives true and 3 gives false.
	 */
	public static Boolean isIndexValid(int index,String [] array){
		if(index<array.length){
			return true;
		}else{
			return false;
		}
	}

}
