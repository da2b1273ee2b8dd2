package com.valvorix.webbasedapp.utils;

/**
 * android.util.Log that writes only while DEBUG is on; the settings dialog switches it.
 */
public class Log {
	/**
	 * Can change at runtime, unlike BillingConsts.DEBUG. While false, nothing is written, errors
	 * included.
	 */
	public static boolean DEBUG = false;

	public static void i(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.e(tag, msg);
		}
	}
}
