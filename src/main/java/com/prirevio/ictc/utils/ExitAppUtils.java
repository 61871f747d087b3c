/*
 * Keeps a process-wide list of live activities so the app can close all of them and end the
 * process in one call.
 */
package com.prirevio.ictc.utils;

import android.app.Activity;
import android.app.Application;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ExitAppUtils extends Application{
	private  List<Activity> activityList=new LinkedList<Activity>();
    private static ExitAppUtils instance;  
    private ExitAppUtils(){}  
	/**
	 * Creates the single instance on first use; later calls return the same object.
	 */
	public  static ExitAppUtils getInstance(){  
        if(null == instance){  
            instance = new ExitAppUtils();  
        }  
         return instance;
    }
    
    /**
     * Activities destroyed since the last call are dropped here, so closed screens are not kept.
     */
    public void addActivity(Activity activity){  
        // Removing through the iterator avoids ConcurrentModificationException while pruning
        // finished screens.
        for (Iterator<Activity> it = activityList.iterator(); it.hasNext(); ) {
            if (it.next().isDestroyed()) {
                it.remove();
            }
        }
        activityList.add(activity);  
    }
    public void exit(){  
        if(activityList == null){  
            return;  
        }  
        for(Activity activity:activityList){  
            activity.finish();  
        }  
        // Ends the whole process once each listed activity has been asked to finish.
        System.exit(0);   
    }  
}
