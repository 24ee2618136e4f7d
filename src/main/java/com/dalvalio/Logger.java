/*
 * Static helpers that log info text and exceptions under one shared tag.
 */
package com.dalvalio;

import android.util.Log;

public class Logger {
	public static final String TAG = "dalvalio";
	public static void i(String s){
		Log.i(TAG, s);
	}
	
	public static void e(Exception e){
		Log.e(TAG, "error:", e);
	}
}
