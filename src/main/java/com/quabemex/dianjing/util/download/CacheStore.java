/*
 * Saves and reads string values in the app-private "cache" shared-preferences file. Both methods
 * are static and open the preferences through the caller's context, so no instance is needed.
 */
package com.quabemex.dianjing.util.download;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheStore {
	private static final String PREFS_NAME = "cache";
	
	public final static String hasReadNewsIdsKey = "has_read_news_ids";
	public final static String commonUseLocationKey = "common_use_location";
	public static void putString(Context context, String key, String value){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so a getString made right afterwards sees the new value.
		settings.edit().putString(key, value).commit();
	}
	
	public static String getString(Context context, String key){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Returns null when the key was never stored.
		return settings.getString(key, null);
	}
}
