package com.dorridex.flashlight;

import android.content.Context;
import android.util.Log;

/**
 * App events. No analytics service is here, so each event is reported as one log line under the
 * tag "Analytics".
 */
public class Analytics {
	private static final String TAG="Analytics";
	private static Analytics sInstance=null;

	private Analytics(){
	}

	/**
	 * One instance for the whole app; callers hand in the application context.
	 */
	public static synchronized Analytics getInstance(Context context){
		// The context is neither kept nor used. The first call creates the one instance and every
		// later call returns it.
		if(sInstance==null){
			sInstance=new Analytics();
		}
		return sInstance;
	}

	public void sendEvent(String category,String action){
		Log.i(TAG, category+": "+action);
	}

	public void _sendEvent(String category,String action,String label){
		Log.i(TAG, category+": "+action+": "+label);
	}

	/**
	 * The line reads category: action: label: millis ms, so millis comes last even though it is
	 * the second parameter.
	 */
	public void sendTimeEvent(String category,long millis,String action,String label){
		Log.i(TAG, category+": "+action+": "+label+": "+millis+" ms");
	}
}
