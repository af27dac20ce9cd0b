package com.zalveren.poker.utils;

import android.util.Log;

/**
 * Logs an exception and swallows it. Called from every thread; never throws.
 */
public class ErrorHandler {
	public static void handleException(Throwable t) {
		try {
			Log.e("ErrorHandler", String.valueOf(t), t);
		} catch (Throwable th) {
			// Log is not there off the device
			if (t != null) {
				t.printStackTrace();
			}
		}
	}
}
