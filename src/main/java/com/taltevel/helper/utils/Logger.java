/*
 * Logs under one tag: debug lines print only in a BuildConfig.DEBUG build, while info and error
 * lines always print.
 */
package com.taltevel.helper.utils;

import android.util.Log;

import com.lk.hero.BuildConfig;

/**
 * 日志输出，debug 日志只在 DEBUG 包中输出
 */
public class Logger {
	private static final String TAG = "TALTEVEL";

	public static void d(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
