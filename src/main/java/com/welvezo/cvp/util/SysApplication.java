package com.welvezo.cvp.util;

import android.app.Activity;
import android.app.Application;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps one finishable list of open activities, so that exit() can close them all at once.
 */
public class SysApplication extends Application{
	
	private List<Activity> mlist = new LinkedList<Activity>();

	private SysApplication() {
	}

	private static SysApplication instance;

	/**
	 * Lazily creates the single shared instance; synchronized so concurrent first calls still
	 * produce just one.
	 */
	public static synchronized SysApplication getInstance() {
		AppLogger.info("SysApplication","instance:"+instance);
		if (instance == null) {
			instance = new SysApplication();
		}
		AppLogger.info("SysApplication","mlist:"+instance.mlist+" mlistsize():"+instance.mlist.size());
		return instance;
	}

	/**
	 * Only the first activity of each class is kept. A later activity of the same class is ignored
	 * and will not be finished by exit(). Activities that are already finishing are dropped here.
	 */
	public void addActivity(Activity activity) {
		
		Iterator it;
		it = mlist.iterator();
		while (it.hasNext()) {
		Activity iter = (Activity) it.next();
			if (iter.isFinishing()) {
				it.remove();
				continue;
			}
			if(iter.getClass().getName().equals(activity.getClass().getName())) {
				return;
			}
		}
		mlist.add(activity);
		
	}

	/**
	 * Finishes every registered activity, then empties the list so finished ones are not held or
	 * finished twice.
	 */
	public void exit() {
		for (Activity activity : mlist) {
			if(activity != null){
			activity.finish();
			}
			
		}
		mlist.clear();
	}
    
}
