package com.prirevio.ictc.utils;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * Process-wide activity registry behind a lazy singleton; exit() finishes every added activity,
 * then ends the process with System.exit(0).
 */
public class ExitAppUtils extends Application{
	private  List<Activity> activityList=new LinkedList<Activity>();
    private static ExitAppUtils instance;  
    private ExitAppUtils(){}  
	public  static ExitAppUtils getInstance(){  
        if(null == instance){  
            instance = new ExitAppUtils();  
        }  
         return instance;
    }
    
    /**
     * Entries are never removed, so each added activity stays referenced until exit().
     */
    public void addActivity(Activity activity){  
        activityList.add(activity);  
    }
    public void exit(){  
        if(activityList == null){  
            return;  
        }  
        for(Activity activity:activityList){  
            activity.finish();  
        }  
        System.exit(0);   
    }  
}
