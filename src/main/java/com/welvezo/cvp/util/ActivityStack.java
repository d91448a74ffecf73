/*
 * Keeps a static list of activities; each push first drops entries whose activity is finishing,
 * then appends the new one and logs its class name.
 */
package com.welvezo.cvp.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityStack{
	private static List<Activity> activities = new ArrayList<Activity>();
	
	public static void pushActivity(Activity activity){
		for(Iterator<Activity> it = activities.iterator(); it.hasNext();){
			if(it.next().isFinishing()){
				it.remove();
			}
		}
		activities.add(activity);
		AppLogger.info("ActivityTool", "push--->" + activity.getClass().getName());
	}
}
