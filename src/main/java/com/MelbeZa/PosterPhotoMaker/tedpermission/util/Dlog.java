/*
 * Writes Android log lines under one fixed tag, prefixing each message with the file name (without
 * ".java") and the method name taken from a frame of the current stack. For example, "hello"
 * logged from onCreate in MainActivity.java becomes "[MainActivity::onCreate]hello".
 */
package com.MelbeZa.PosterPhotoMaker.tedpermission.util;

import android.util.Log;

public class Dlog {
	static final String TAG = "tedpark";
	
	public static void e(String s) {
		Log.e(TAG, buildLogMsg(s));
	}
	public static void w(String s) {
		Log.w(TAG, buildLogMsg(s));
	}
	public static void i(String s) {
		Log.i(TAG, buildLogMsg(s));
	}
	public static void d(String s) {
		Log.d(TAG, buildLogMsg(s));
	}
	public static void v(String s) {
		Log.v(TAG, buildLogMsg(s));
	}

	public static String buildLogMsg(String message) {

		// Depth 4 is counted on the assumption that the call comes through one of the one-letter
		// wrappers above; calling buildLogMsg directly would pick a different frame.
		StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

		StringBuilder sb = new StringBuilder();

		sb.append("[");
        sb.append(ste.getFileName().replace(".java", ""));
		sb.append("::");
		sb.append(ste.getMethodName());
		sb.append("]");
		sb.append(message);

		return sb.toString();
	}
}
