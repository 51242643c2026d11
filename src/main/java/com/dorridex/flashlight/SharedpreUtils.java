/*
 * Reads and writes three values in the private preferences file "flashlight": when an ad was last
 * shown, a first-launch flag and the sound setting. Each setter opens an editor and calls commit,
 * which writes synchronously, so the value is stored when the call returns.
 */
package com.dorridex.flashlight;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedpreUtils {
	private static final String KEY_NAME="flashlight";
	public static long getLastShowTime(Context context){
		SharedPreferences sharedPreferences=context.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE);
		// Returns 0 if no time has been stored yet, so an elapsed-time check against it sees a
		// very large gap.
		return sharedPreferences.getLong("ad_time", 0);
	}
	public static void setLastShowTime(Context context){
		SharedPreferences sharedPreferences=context.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sharedPreferences.edit();
		// Stores the current wall-clock time in ms rather than a value passed by the caller.
		editor.putLong("ad_time", System.currentTimeMillis());
		editor.commit();
	}
	public static boolean isFirst(Context context){
		SharedPreferences sharedPreferences=context.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE);
		// True until setFirst has been called once; setFirst only ever writes false.
		return sharedPreferences.getBoolean("isfirst", true);
	}
	public static void setFirst(Context context){
		SharedPreferences sharedPreferences=context.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putBoolean("isfirst", false);
		editor.commit();
	}
	public static boolean getStoredSound(Context context){
		SharedPreferences sharedPreferences=context.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE);
		// Sound stays on until a choice has been stored.
		return sharedPreferences.getBoolean("sound", true);
	}
	public static void setStoredSound(boolean isSound,Context context){
		SharedPreferences sharedPreferences=context.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putBoolean("sound", isSound);
		editor.commit();
	}
}
