package com.w3i.common;

/** 
 * Used as a utility to log msgs to the LogCat view under the SDK tag. 
 * Nothing is logged unless logging has been enabled.
 */
public class Log {
	
	/**
	 * Copied from StringConstants.TAG when the class loads. Every message goes out under this tag.
	 */
	private static String TAG = StringConstants.TAG;
	/**
	 * Off by default. Messages sent while it is off are dropped, not buffered, so enabling it
	 * later shows only new messages.
	 */
	private static boolean showLog = false;
	
	public static void enableLogging(boolean enable) {
		Log.showLog = enable;
	}
	
	public static void i(String message) {
		if (Log.showLog) 
			android.util.Log.i(Log.TAG, message);
	}
	
	public static void e(String message) {
		if (Log.showLog) 
			android.util.Log.e(Log.TAG, message);
	}
	
	public static void e(String message, Throwable tr) {
		if (Log.showLog) 
			android.util.Log.e(Log.TAG, message, tr);
	}
	
	public static void w(String message) {
		if (Log.showLog) 
			android.util.Log.w(Log.TAG, message);
	}
	
	public static void d(String message) {
		if (Log.showLog) 
			android.util.Log.d(Log.TAG, message);
	}
	
	public static void v(String message) {
		if (Log.showLog) 
			android.util.Log.v(Log.TAG, message);
	}

}
