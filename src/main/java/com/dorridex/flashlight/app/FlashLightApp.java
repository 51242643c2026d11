/*
 * Application startup hooks: onCreate starts crash reporting through Fabric with Crashlytics,
 * records an app-open analytics event and may turn off the process-wide ad flag. Static helpers
 * report camera flash support and the SDK level.
 */
package com.dorridex.flashlight.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.dorridex.flashlight.Analytics;

import io.fabric.sdk.android.Fabric;

public class FlashLightApp extends Application {
	public static boolean isAdEnable = true;

	@Override
	public void onCreate() {
		super.onCreate();
		new NullAsyncTask().execute();
		Fabric.with(this, new Crashlytics()); 
		Analytics.getInstance(getApplicationContext()).sendEvent("InApp",  "Openapp"); 
		// Ads are disabled only on API level 22 exactly, and then only for one brand and two
		// device codenames, compared in lower case.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
			if(Build.BRAND.toLowerCase().equals("xiaomi") || Build.DEVICE.toLowerCase().equals("a0001") || Build.DEVICE.toLowerCase().equals("mako")){
				isAdEnable = false;
			}
		}

	}

	/**
	 * Scans the system feature list for the camera flash feature and returns false when no entry
	 * matches.
	 */
	public static boolean isSupportFlashlight(final Context c) {
		boolean result = false;
		PackageManager pm = c.getPackageManager();
		final FeatureInfo[] featuresList = pm.getSystemAvailableFeatures();
		for (FeatureInfo f : featuresList) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			// Build.VERSION.SDK is a string; if it does not parse, the method returns 0.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	class NullAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

	}

}
